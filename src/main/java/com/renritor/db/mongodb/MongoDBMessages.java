/*
 * Declares the localized UI strings for the MongoDB and DocumentDB connection pages, the
 * user-creation dialog, the roles editor and the operation actions. Eclipse NLS loads the bundle
 * named by BUNDLE_NAME once, in the static initializer, and assigns each entry to the public
 * static String field whose name matches its key. Callers only read these fields and never create
 * an instance. Renaming a field therefore also means renaming its key in the properties bundle, or
 * the field loses its text.
 */
package com.renritor.db.mongodb;

import org.eclipse.osgi.util.NLS;

public class MongoDBMessages extends NLS {
    /**
     * Base name of the properties bundle, without the .properties suffix, resolved from this
     * class's package. The marker keeps the string from being reported for translation.
     */
    private static final String BUNDLE_NAME = "com.renritor.db.mongodb.MongoDBResources"; //$NON-NLS-1$

    /**
     * Each public static non-final String below is filled in by reflection, so the fields must
     * stay non-final and each name must match a bundle key exactly.
     */
    public static String documentdb_title;
    public static String connection_page_group_address;
    public static String connection_page_label_combo_mechanism;
    public static String connection_page_label_host;
    public static String connection_page_label_port;
    public static String connection_page_label_database;
    public static String connection_page_label_text_replica_set;
    public static String connection_page_label_text_source;
    public static String connection_page_label_text_user;
    public static String connection_page_label_text_password;
    public static String connection_page_group_credentials;
    public static String connection_page_checkbox_show_other_databases;
    public static String connection_page_checkbox_show_all_server_databases;
    public static String connection_page_tool_tip_text_user_source_database;
    public static String connection_page_ssl_legend_settings;
    public static String connection_page_ssl_settings_checkbox_skip_hostname_validation;
    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate;
    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate_title;
    public static String connection_page_ssl_settings_checkbox_use_self_signed_certificate_text;

    public static String connection_page_group_misc;
    public static String connection_page_causal_consistency_enable_label;
    public static String connection_page_advanced_settings_title;

    public static String connection_page_legacy_server_version_label;

    /**
     * OpenID Connect settings come in three forms for the same fields: a label, a tooltip text
     * (the tip entries) and placeholder hint text (the placeholder entries).
     */
    public static String connection_page_oidc_provider;
    public static String connection_page_oidc_issuer;
    public static String connection_page_oidc_client_id;
    public static String connection_page_oidc_client_secret;
    public static String connection_page_oidc_service;
    public static String connection_page_oidc_scopes;
    public static String connection_page_oidc_callback_port;
    public static String connection_page_oidc_audience;
    public static String connection_page_oidc_tip_user;
    public static String connection_page_oidc_tip_provider;
    public static String connection_page_oidc_tip_issuer;
    public static String connection_page_oidc_tip_client_id;
    public static String connection_page_oidc_tip_client_secret;
    public static String connection_page_oidc_tip_audience;
    public static String connection_page_oidc_tip_scopes;
    public static String connection_page_oidc_tip_service;
    public static String connection_page_oidc_tip_callback_port;
    public static String connection_page_oidc_placeholder_source;
    public static String connection_page_oidc_placeholder_issuer;
    public static String connection_page_oidc_placeholder_client_id;
    public static String connection_page_oidc_placeholder_client_secret;
    public static String connection_page_oidc_placeholder_audience;
    public static String connection_page_oidc_placeholder_scopes;
    public static String connection_page_oidc_placeholder_callback_port;

    /**
     * Texts for the DocumentDB create-user dialog and the roles editor, which shows databases and
     * their grantable roles.
     */
    public static String documentdb_database;
    public static String documentdb_role;
    public static String documentdb_roles;
    public static String documentdb_roles_unavailable;
    public static String documentdb_create_user;
    public static String documentdb_create_user_message;
    public static String documentdb_user_name;
    public static String documentdb_password;
    public static String documentdb_confirm_password;
    public static String documentdb_password_mismatch;
    public static String documentdb_databases;
    public static String documentdb_filter_roles;
    public static String documentdb_granted;
    public static String documentdb_check_all;
    public static String documentdb_clear_all;
    public static String documentdb_loading_roles;

    public static String connection_page_type;
    public static String connection_page_manual;
    public static String connection_page_url_tip;
    public static String connection_page_force_tls12;
    public static String connection_page_force_tls12_tip;

    /**
     * Labels and confirmation text for the kill and show-all operation actions.
     */
    public static String operation_kill;
    public static String operation_kill_confirm;
    public static String operation_show_all;

    public static String database_name;
    public static String collection_name;

    public static String documentdb_read_roles_error;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, MongoDBMessages.class);
    }

    /**
     * Private constructor, because the class serves only as a holder of static fields.
     */
    private MongoDBMessages() {
    }
}
