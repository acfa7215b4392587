/*
 * Holds the localized texts for the database connection page as static strings, which Eclipse NLS
 * fills once when the class is first loaded.
 */
package com.renritor.db.mongodb;

import org.eclipse.osgi.util.NLS;

public class MangoDBMessages extends NLS
{
	/**
	 * Base name of the properties bundle, which NLS resolves to locale-specific files on the
	 * classpath.
	 */
	private static final String BUNDLE_NAME = "com.renritor.db.mongodb.MangoDBResources"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly, because NLS assigns values to fields by
	 * name through reflection.
	 */
	public static String connection_page_table_column_host;
	public static String connection_page_table_column_port;
	public static String connection_page_label_database;

	public static String connection_page_label_host;
	public static String connection_page_label_port;
	public static String connection_page_label_text_replica_set;
	public static String connection_page_label_text_source;
	public static String connection_page_label_text_user;
	public static String connection_page_label_text_password;
	public static String connection_page_label_combo_mechanism;
	public static String connection_page_group_credentials;
	public static String connection_page_group_address;
	public static String connection_page_checkbox_show_other_databases;
	public static String connection_page_tool_tip_text_user_source_database;
	public static String connection_page_checkbox_show_all_server_databases;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, MangoDBMessages.class);
	}

	/**
	 * Private because the class is used only through its static fields.
	 */
	private MangoDBMessages()
	{
	}
}
