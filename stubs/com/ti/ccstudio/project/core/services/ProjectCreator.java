/*
 * STAND-IN: replaces the IDE's project creation service, which cannot be had here. It creates a
 * project from a .projectspec file in the plainest XML:
 *   <project name="demo">
 *     <file path="main.c"/>                    copied into the project (action="copy" is the default)
 *     <file path="../lib/util.c" action="link"/>  linked where it is
 *   </project>
 * Each path is relative to the spec file's folder, or absolute.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProjectCreator
{
    public static final ProjectCreator INSTANCE = new ProjectCreator();
    public static final String PROJECT_SPEC_FILE_EXTENSION = "projectspec"; //$NON-NLS-1$

    private static final String ATTR__NAME = "name"; //$NON-NLS-1$
    private static final String ELEMENT__FILE = "file"; //$NON-NLS-1$
    private static final String ATTR__PATH = "path"; //$NON-NLS-1$
    private static final String ATTR__ACTION = "action"; //$NON-NLS-1$
    private static final String ACTION__LINK = "link"; //$NON-NLS-1$


    public static class CCSProjectCreationCommand
    {
        private final File                           specFile;
        private final List<IProjectTemplate.FileData> filesToCopy = new ArrayList<>();

        public CCSProjectCreationCommand(File specFile)
        {
            this.specFile = specFile;
        }

        /** Each file copied into the created project. */
        public List<IProjectTemplate.FileData> getFilesToCopy()
        {
            return filesToCopy;
        }
    }


    public IProject createCCSProject(CCSProjectCreationCommand cmd, IServiceCallback callback) throws CoreException
    {
        Element spec;
        try {
            spec = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cmd.specFile).getDocumentElement();
        } catch (Exception e) {
            callback.report(Status.error(NLS.bind("Cannot read the project spec file {0}: {1}", cmd.specFile, e.getMessage()))); //$NON-NLS-1$
            return null;
        }

        String name = spec.getAttribute(ATTR__NAME);
        if (name.isEmpty()) {
            callback.report(Status.error(NLS.bind("The project spec file {0} names no project", cmd.specFile))); //$NON-NLS-1$
            return null;
        }
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project.exists()) {
            callback.report(Status.error(NLS.bind(ProjectImporter.MSG__PROJECT_EXISTS, name)));
            return null;
        }
        project.create(null);
        project.open(null);
        callback.report(Status.info(NLS.bind("Created project ''{0}'' from {1}", name, cmd.specFile))); //$NON-NLS-1$

        NodeList files = spec.getElementsByTagName(ELEMENT__FILE);
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            File source = new File(file.getAttribute(ATTR__PATH));
            if (!source.isAbsolute()) {
                source = new File(cmd.specFile.getAbsoluteFile().getParentFile(), source.getPath());
            }
            source = source.toPath().normalize().toFile();
            if (!source.isFile()) {
                callback.report(Status.warning(NLS.bind("File {0} was not found", source))); //$NON-NLS-1$
                continue;
            }

            IFile target = project.getFile(source.getName());
            if (ACTION__LINK.equals(file.getAttribute(ATTR__ACTION))) {
                target.createLink(Path.fromOSString(source.getPath()), IResource.NONE, null);
            } else {
                ProjectImporter.copyFile(source, target);
                cmd.filesToCopy.add(new IProjectTemplate.FileData(target, source));
            }
        }
        return project;
    }
}
