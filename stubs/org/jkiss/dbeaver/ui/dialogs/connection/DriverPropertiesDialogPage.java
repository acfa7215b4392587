package org.jkiss.dbeaver.ui.dialogs.connection;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Stand-in for the host program's driver properties page: one field for each driver property of
 * the connection; an edited value is saved back to its property.
 */
public class DriverPropertiesDialogPage extends ConnectionPageAbstract {

    private Composite propertiesGroup;
    private final Map<String, String> loadedValues = new LinkedHashMap<>();
    private final Map<String, Text> valueTexts = new LinkedHashMap<>();

    public DriverPropertiesDialogPage(ConnectionPageAbstract hostPage) {
        setTitle("Driver properties");
        setSite(hostPage.site);
    }

    @Override
    public void createControl(Composite parent) {
        propertiesGroup = new Composite(parent, SWT.NONE);
        propertiesGroup.setLayout(new GridLayout(2, false));
        setControl(propertiesGroup);
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void loadSettings() {
        for (Control child : propertiesGroup.getChildren()) {
            child.dispose();
        }
        loadedValues.clear();
        valueTexts.clear();
        // This stub lists only the properties already stored in the connection, as plain text
        // fields, while DBeaver's page also shows the properties the driver declares, in a
        // property tree.
        loadedValues.putAll(site.getActiveDataSource().getConnectionConfiguration().getProperties());
        loadedValues.forEach((name, value) -> valueTexts.put(name, UIUtils.createLabelText(propertiesGroup, name, value)));
        propertiesGroup.layout(true, true);
    }

    @Override
    public void saveSettings(DBPDataSourceContainer dataSource) {
        valueTexts.forEach((name, text) -> {
            if (!text.getText().equals(loadedValues.get(name))) {
                dataSource.getConnectionConfiguration().setProperty(name, text.getText());
            }
        });
    }
}
