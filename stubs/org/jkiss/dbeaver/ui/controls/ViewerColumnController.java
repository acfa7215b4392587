package org.jkiss.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;

/**
 * Stand-in for the host program's column set of a table viewer: columns are declared, then
 * created together. A boolean column shows a check mark for true.
 */
public class ViewerColumnController<COLUMN, ELEMENT> {

    private record Column(String name, String description, int style, CellLabelProvider labelProvider, EditingSupport editingSupport) {
    }

    private final ColumnViewer viewer;
    private final List<Column> columns = new ArrayList<>();

    public ViewerColumnController(String id, ColumnViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Ignores defaultVisible and required, and the constructor ignores the id: every column shows,
     * where the host's controller lets columns be hidden and keeps their settings by id.
     */
    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required, CellLabelProvider labelProvider) {
        columns.add(new Column(name, description, style, labelProvider, null));
    }

    @SuppressWarnings("unchecked")
    public void addBooleanColumn(String name, String description, int style, boolean defaultVisible, boolean required, Predicate<ELEMENT> value, EditingSupport editingSupport) {
        columns.add(new Column(name, description, style, new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                cell.setText(value.test((ELEMENT) cell.getElement()) ? "\u2714" : "");
            }
        }, editingSupport));
    }

    public void createColumns() {
        for (Column column : columns) {
            TableViewerColumn viewerColumn = new TableViewerColumn((TableViewer) viewer, column.style());
            viewerColumn.getColumn().setText(column.name());
            viewerColumn.getColumn().setToolTipText(column.description());
            viewerColumn.setLabelProvider(column.labelProvider());
            if (column.editingSupport() != null) {
                viewerColumn.setEditingSupport(column.editingSupport());
            }
        }
    }
}
