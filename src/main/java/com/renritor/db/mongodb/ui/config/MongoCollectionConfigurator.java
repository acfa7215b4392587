/*
 * Asks the user on the UI thread for a new collection name and writes it into the given collection
 * object, which it returns. It returns null when the name dialog is cancelled or left empty.
 */
package com.renritor.db.mongodb.ui.config;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.model.MGCollection;

import java.util.Map;

import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.EnterNameDialog;
import org.jkiss.utils.CommonUtils;

public class MongoCollectionConfigurator implements DBEObjectConfigurator<MGCollection> {
    @Override
    public MGCollection configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, MGCollection object, Map<String, Object> options) {
        return new UITask<MGCollection>() {
            @Override
            protected MGCollection runTask() {
                String name = EnterNameDialog.chooseName(UIUtils.getActiveWorkbenchShell(), MongoDBMessages.collection_name);
                // Both a cancelled dialog and an empty entry count as a cancel, so no unnamed
                // collection is ever returned.
                if (CommonUtils.isEmpty(name)) {
                    return null;
                }
                // The object is renamed in place and returned as the same instance.
                object.setName(name);
                return object;
            }
        }.execute();
    }
}
