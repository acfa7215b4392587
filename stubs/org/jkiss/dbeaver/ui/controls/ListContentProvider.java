package org.jkiss.dbeaver.ui.controls;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Stand-in for the host program's content provider of a viewer whose input is a collection.
 */
public class ListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object inputElement) {
        return ((Collection<?>) inputElement).toArray();
    }
}
