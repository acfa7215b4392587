/*
 * Uses the native authentication configurator unchanged, with no added fields or behavior.
 */
package com.renritor.db.mongodb.views;

import org.jkiss.dbeaver.ui.dialogs.connection.DatabaseNativeAuthModelConfigurator;

public class AuthModelDocumentDBConfigurator extends DatabaseNativeAuthModelConfigurator {

}
