/*
 * STAND-IN: replaces the IDE's project import service, which cannot be had here. It imports project
 * folders and legacy .pjt projects through the Eclipse resources API.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.common.project.core.services.IServiceCallback;
import com.ti.common.project.core.templates.IProjectTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProjectImporter
{
    public static final ProjectImporter INSTANCE = new ProjectImporter();

    static final String MSG__PROJECT_EXISTS = "A project named ''{0}'' is already in the workspace."; //$NON-NLS-1$


    /** The path variables that a command defines: global ones in the workspace, the others on the project. */
    public abstract static class PathVariableCommand
    {
        private record PathVariable(String name, String value, boolean isProjectScope) {}

        private final List<PathVariable> pathVariables = new ArrayList<>();

        public void definePathVariable(String name, String value, boolean isProjectScope)
        {
            pathVariables.add(new PathVariable(name, value, isProjectScope));
        }

        void definePathVariables(IProject project) throws CoreException
        {
            for (PathVariable variable : pathVariables) {
                (variable.isProjectScope() ? project.getPathVariableManager() : project.getWorkspace().getPathVariableManager())
                        .setURIValue(variable.name(), URIUtil.toURI(Path.fromOSString(variable.value())));
            }
        }
    }


    public static class ProjectImportCommand extends PathVariableCommand
    {
        public IPath      location;
        public boolean    copyIntoWorkspace;
        public boolean    autoImportReferencedProjects;
        /** Where referenced projects are looked for; null for the folder that holds the location. */
        public IPath      referencedProjectSearchDirectory;
        private ImportSpec importSpec;

        public ProjectImportCommand(IPath location)
        {
            this.location = location;
        }

        /** What the last import did; null before it ran. */
        public ImportSpec getImportSpec()
        {
            return importSpec;
        }
    }


    public static class ImportSpec
    {
        /** Each file copied into the imported project. */
        public final List<IProjectTemplate.FileData> filesToCopy = new ArrayList<>();
    }


    public static class LegacyProjectImportCommand extends PathVariableCommand
    {
        public IPath             pjtFile;
        /** Path variable name to common root folder: sources under a root are linked through its variable. */
        public Map<String, IPath> commonRoot;
        public boolean           copyIntoWorkspace;
        public boolean           createSubdirectory;
        public boolean           overwrite;

        public LegacyProjectImportCommand(IPath pjtFile)
        {
            this.pjtFile = pjtFile;
        }
    }


    // #################################################################################################
    // ##  Project folders
    // #################################################################################################
    public IProject importProject(ProjectImportCommand cmd, IServiceCallback callback) throws CoreException
    {
        cmd.importSpec = new ImportSpec();
        IProject project = importProject(cmd.location, cmd, cmd.importSpec.filesToCopy, callback);
        if (project != null) {
            cmd.definePathVariables(project);
        }
        return project;
    }


    private IProject importProject(IPath location, ProjectImportCommand cmd, List<IProjectTemplate.FileData> copiedFiles,
                                   IServiceCallback callback) throws CoreException
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription description = workspace.loadProjectDescription(location.append(IProjectDescription.DESCRIPTION_FILE_NAME));
        IProject project = workspace.getRoot().getProject(description.getName());
        if (project.exists()) {
            callback.report(Status.error(NLS.bind(MSG__PROJECT_EXISTS, project.getName())));
            return null;
        }

        if (cmd.copyIntoWorkspace) {
            description.setLocationURI(null);
        }
        project.create(description, null);
        project.open(null);
        project.refreshLocal(IResource.DEPTH_INFINITE, null);

        if (cmd.copyIntoWorkspace) {
            java.nio.file.Path source = location.toFile().toPath();
            try (Stream<java.nio.file.Path> files = Files.walk(source)) {
                for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(Files::isRegularFile)::iterator) {
                    IFile target = project.getFile(source.relativize(file).toString());
                    if (!target.getProjectRelativePath().toString().equals(IProjectDescription.DESCRIPTION_FILE_NAME)) {
                        copyFile(file.toFile(), target);
                        copiedFiles.add(new IProjectTemplate.FileData(target, file.toFile()));
                    }
                }
            } catch (IOException e) {
                throw new CoreException(Status.error(e.getMessage(), e));
            }
        }
        callback.report(Status.info(NLS.bind(cmd.copyIntoWorkspace ? "Copied project ''{0}'' from {1} into the workspace" //$NON-NLS-1$
                                                                    : "Imported project ''{0}'' from {1}", project.getName(), location))); //$NON-NLS-1$

        if (cmd.autoImportReferencedProjects) {
            IPath searchDirectory = (cmd.referencedProjectSearchDirectory != null) ? cmd.referencedProjectSearchDirectory
                                                                                   : location.removeLastSegments(1);
            for (IProject reference : description.getReferencedProjects()) {
                if (reference.exists()) {
                    continue;
                }
                IPath referenceLocation = findProject(searchDirectory, reference.getName());
                if (referenceLocation != null) {
                    importProject(referenceLocation, cmd, new ArrayList<>(), callback);
                } else {
                    callback.report(Status.warning(NLS.bind("Referenced project ''{0}'' was not found in {1}", //$NON-NLS-1$
                                                             reference.getName(), searchDirectory)));
                }
            }
        }
        return project;
    }


    /** The folder in or directly under the search directory whose .project names the project, or null. */
    private static IPath findProject(IPath searchDirectory, String name)
    {
        try (Stream<java.nio.file.Path> files = Files.walk(searchDirectory.toFile().toPath(), 2)) {
            for (java.nio.file.Path file : (Iterable<java.nio.file.Path>) files.filter(f -> f.endsWith(IProjectDescription.DESCRIPTION_FILE_NAME))::iterator) {
                IPath descriptionFile = Path.fromOSString(file.toAbsolutePath().toString());
                try {
                    if (name.equals(ResourcesPlugin.getWorkspace().loadProjectDescription(descriptionFile).getName())) {
                        return descriptionFile.removeLastSegments(1);
                    }
                } catch (CoreException ce) {
                    // Not a project description: look on
                }
            }
        } catch (IOException e) {
            // An unreadable search directory holds no project
        }
        return null;
    }


    // #################################################################################################
    // ##  Legacy projects
    // #################################################################################################
    /**
     * Creates the project named in the .pjt file in the workspace, with its sources linked where
     * they are (through a common root's path variable when under one) or copied in.
     */
    public IProject importLegacyProject(LegacyProjectImportCommand cmd, IServiceCallback callback) throws CoreException
    {
        File pjtFile = cmd.pjtFile.toFile().getAbsoluteFile();
        PJTFileParser pjt;
        try {
            pjt = PJTFileParser.parse(pjtFile);
        } catch (IOException e) {
            callback.report(Status.error(NLS.bind("Cannot read the legacy project file {0}", pjtFile))); //$NON-NLS-1$
            return null;
        }
        if (pjt.getProjectName() == null) {
            callback.report(Status.error(NLS.bind("The legacy project file {0} names no project", pjtFile))); //$NON-NLS-1$
            return null;
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject project = workspace.getRoot().getProject(pjt.getProjectName());
        if (project.exists()) {
            if (!cmd.overwrite) {
                callback.report(Status.error(NLS.bind(MSG__PROJECT_EXISTS, project.getName())));
                return null;
            }
            project.delete(true, true, null);
        }

        IProjectDescription description = workspace.newProjectDescription(project.getName());
        if (!pjt.getConfigurations().isEmpty()) {
            description.setBuildConfigs(pjt.getConfigurations().toArray(new String[0]));
        }
        project.create(description, null);
        project.open(null);

        Map<String, IPath> commonRoots = new LinkedHashMap<>();
        for (Map.Entry<String, IPath> root : cmd.commonRoot.entrySet()) {
            IPath rootPath = Path.fromOSString(root.getValue().toFile().getAbsolutePath());
            commonRoots.put(root.getKey(), rootPath);
            workspace.getPathVariableManager().setURIValue(root.getKey(), URIUtil.toURI(rootPath));
        }
        cmd.definePathVariables(project);

        IPath pjtFolder = Path.fromOSString(pjtFile.getParent());
        for (String source : pjt.getSourceFiles()) {
            IPath sourcePath = Path.fromOSString(source.replace('\\', '/'));
            if (!sourcePath.isAbsolute()) {
                sourcePath = pjtFolder.append(sourcePath);
            }
            if (!sourcePath.toFile().isFile()) {
                callback.report(Status.warning(NLS.bind("Source file {0} was not found", sourcePath))); //$NON-NLS-1$
                continue;
            }

            if (cmd.copyIntoWorkspace) {
                IPath target = (cmd.createSubdirectory && pjtFolder.isPrefixOf(sourcePath)) ? sourcePath.makeRelativeTo(pjtFolder)
                                                                                          : new Path(sourcePath.lastSegment());
                copyFile(sourcePath.toFile(), project.getFile(target));
                callback.report(Status.info(NLS.bind("Copied {0} to {1}", sourcePath, target))); //$NON-NLS-1$
            } else {
                IPath linkLocation = sourcePath;
                for (Map.Entry<String, IPath> root : commonRoots.entrySet()) {
                    if (root.getValue().isPrefixOf(sourcePath)) {
                        linkLocation = new Path(root.getKey()).append(sourcePath.makeRelativeTo(root.getValue()));
                    }
                }
                project.getFile(sourcePath.lastSegment()).createLink(linkLocation, IResource.NONE, null);
                callback.report(Status.info(NLS.bind("Linked {0} to {1}", sourcePath.lastSegment(), linkLocation))); //$NON-NLS-1$
            }
        }
        return project;
    }


    // #################################################################################################
    // ##  Support Functions
    // #################################################################################################
    /** Copies a file into the workspace, creating the folders it goes in. */
    static void copyFile(File source, IFile target) throws CoreException
    {
        createFolders(target.getParent());
        try (InputStream in = new FileInputStream(source)) {
            target.create(in, true, null);
        } catch (IOException e) {
            throw new CoreException(Status.error(e.getMessage(), e));
        }
    }


    private static void createFolders(IContainer container) throws CoreException
    {
        if ((container instanceof IFolder) && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }
}
