/*
 * STAND-IN: replaces the IDE's project settings store, which cannot be had here. It keeps the
 * settings in the project's own preferences (.settings/ in the project folder).
 */
package com.ti.ccstudio.project.core.internal.settings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class CCSProjectSettings
{
    public static final String QUALIFIER = "com.ti.ccstudio.project.core"; //$NON-NLS-1$
    public static final String KEY__ORIGINAL_NAME = "originalName"; //$NON-NLS-1$

    /**
     * Records the name the project had when it was created or imported; with save, the settings
     * are written to the project folder at once, so they go with it when it is renamed.
     */
    public static void setOriginalName(IProject project, String originalName, boolean save) throws CoreException
    {
        IEclipsePreferences node = new ProjectScope(project).getNode(QUALIFIER);
        node.put(KEY__ORIGINAL_NAME, originalName);
        if (save) {
            try {
                node.flush();
            } catch (BackingStoreException e) {
                throw new CoreException(new Status(IStatus.ERROR, QUALIFIER, e.getMessage(), e));
            }
        }
    }
}
