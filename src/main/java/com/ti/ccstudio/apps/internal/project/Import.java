/*
 * Imports an existing project folder into the workspace, or creates a new project when the
 * location has the project spec file extension, then optionally records where copied files came
 * from, renames the project and builds it. processArguments turns the switches into a
 * ProjectImportCommand and flag fields. validateArguments checks the location and, with
 * -ccs.overwrite, clears a same-named project or workspace folder. doRun then imports or creates
 * the project and post-processes it, leaving the result in the project field that getReturnCode
 * reads together with the shared callback. start prints cmd.location, so it relies on
 * processArguments having built cmd first.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.internal.settings.CCSProjectSettings;
import com.ti.ccstudio.project.core.services.ProjectBuilder;
import com.ti.ccstudio.project.core.services.ProjectCreator;
import com.ti.ccstudio.project.core.services.ProjectImporter;
import com.ti.common.project.core.templates.IProjectTemplate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class Import extends BaseHeadlessApp
{
    // #################################################################################################
    // ##  Constants
    // #################################################################################################
    public static final String APP_ID = "com.ti.ccstudio.apps.projectImport"; //$NON-NLS-1$

    /**
     * Written into the project's own folder when -ccs.captureCopiedFileOrigins is set.
     */
    public static final String FILENAME__COPIED_FILE_ORIGINS = "copiedFileOrigins.txt"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Argument Constants
    // #################################################################################################
    private static final String ARG__LOCATION = "-ccs.location"; //$NON-NLS-1$
    private static final String ARG__DEFINE_PATH_VARIABLE = "-ccs.definePathVariable"; //$NON-NLS-1$
    private static final String ARG__COPY_INTO_WORKSPACE = "-ccs.copyIntoWorkspace"; //$NON-NLS-1$
    private static final String ARG__AUTO_IMPORT_REFERENCED_PROJECTS = "-ccs.autoImportReferencedProjects"; //$NON-NLS-1$
    private static final String ARG__REFERENCED_PROJECT_SEARCH_DIR = "-ccs.referencedProjectSearchDirectory"; //$NON-NLS-1$
    private static final String ARG__CAPTURE_COPIED_FILE_ORIGINS = "-ccs.captureCopiedFileOrigins"; //$NON-NLS-1$
    private static final String ARG__RENAME_TO = "-ccs.renameTo"; //$NON-NLS-1$
    private static final String ARG__OVERWRITE = "-ccs.overwrite"; //$NON-NLS-1$
    /**
     * When set, the new project is built with the same callback, so build errors also make the
     * return code fail.
     */
    private static final String ARG__AUTO_BUILD = "-ccs.autoBuild"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Argument Metadata
    // #################################################################################################
    private static final String ARG_USAGE =
            MessageFormat.format("{0} <path> [<options>]", ARG__LOCATION); //$NON-NLS-1$
    private static final String[] ARG_LISTING =
    {
            ARG__LOCATION + " <path>", //$NON-NLS-1$
            "\t" + ProjectAppsMessages.import_arg_location, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__DEFINE_PATH_VARIABLE + " <name> <value> [@scope (global|project)]", //$NON-NLS-1$
            "\t" + ProjectAppsMessages.arg_definePathVariable, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__COPY_INTO_WORKSPACE, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.arg_copyIntoWorkspace, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__AUTO_IMPORT_REFERENCED_PROJECTS, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.import_arg_autoImportReferencedProjects, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__REFERENCED_PROJECT_SEARCH_DIR, //$NON-NLS-1$
            "\t" + NLS.bind(ProjectAppsMessages.import_arg_referencedProjectSearchDirectory, ARG__AUTO_IMPORT_REFERENCED_PROJECTS), //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__CAPTURE_COPIED_FILE_ORIGINS, //$NON-NLS-1$
            "\t" + NLS.bind(ProjectAppsMessages.import_arg_captureCopiedFileOrigins, FILENAME__COPIED_FILE_ORIGINS), //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__RENAME_TO, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.import_arg_renameTo, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__OVERWRITE, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.arg_overwrite, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__AUTO_BUILD, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.arg_autoBuild, //$NON-NLS-1$
    };


    // #################################################################################################
    // ##  Data
    // #################################################################################################
    private ProjectImporter.ProjectImportCommand      cmd;
    /**
     * Shared by the create or import step and the optional build, so errors from either one are
     * seen by getReturnCode.
     */
    private CommonHeadlessServiceCallback             callback;
    private String                                    renameTo;
    private boolean                                   overwrite;
    private boolean                                   autoBuild;
    private boolean                                   captureCopiedFileOrigins;
    /**
     * Result of the create or import; replaced by a handle for the new name after a rename, and
     * null when neither step returned a project.
     */
    private IProject                                  project;


    // #################################################################################################
    // ##  Constructor
    // #################################################################################################
    public Import()
    {
        // The location argument is required: without it the usage is printed and the app fails.
        super(true, ARG__LOCATION);
    }


    // #################################################################################################
    // ##  Start(), DoRun(), End()
    // #################################################################################################
    @Override protected void start()
    {
        printLine();
        printLine("--------------------------------------------------------------------------------"); //$NON-NLS-1$
        printLine(NLS.bind(ProjectAppsMessages.import_msg_starting, cmd.location));
        printLine();
    }


    @Override protected void doRun() throws CoreException
    {
        // A fresh callback and a null creation command; cmdCreate stays null on the import path,
        // and later code uses that to choose where the list of copied files comes from.
        callback = new CommonHeadlessServiceCallback();
        ProjectCreator.CCSProjectCreationCommand cmdCreate = null;

        // Only the extension decides the path: a spec file is handed to the project creator, and
        // anything else is imported as a project folder.
        if (ProjectCreator.PROJECT_SPEC_FILE_EXTENSION.equals(cmd.location.getFileExtension())) {
            cmdCreate = new ProjectCreator.CCSProjectCreationCommand(cmd.location.toFile());
            project = ProjectCreator.INSTANCE.createCCSProject(cmdCreate, callback);
        } else {
            project = ProjectImporter.INSTANCE.importProject(cmd, callback);
        }

        // Post-processing runs only if a project actually exists; otherwise getReturnCode reports
        // the failure.
        if ((project != null) && project.exists()) {
            if (captureCopiedFileOrigins) {
                // Only entries that have both a target resource and an original file are kept,
                // since each output line prints both.
                Set<IProjectTemplate.FileData> copiedFiles = new HashSet<IProjectTemplate.FileData>();

                if (cmdCreate != null) {
                    for (IProjectTemplate.FileData fd : cmdCreate.getFilesToCopy()) {
                        if ((fd.targetResource != null) && (fd.originalFile != null)) {
                            copiedFiles.add(fd);
                        }
                    }
                } else if (cmd.getImportSpec() != null) {
                    for (IProjectTemplate.FileData fd : cmd.getImportSpec().filesToCopy) {
                        if ((fd.targetResource != null) && (fd.originalFile != null)) {
                            copiedFiles.add(fd);
                        }
                    }
                }

                List<IProjectTemplate.FileData> copiedFiles_sorted;

                copiedFiles_sorted = new LinkedList<IProjectTemplate.FileData>(copiedFiles);

                Collections.sort(copiedFiles_sorted, new Comparator<IProjectTemplate.FileData>() {

                    @Override public int compare(IProjectTemplate.FileData o1, IProjectTemplate.FileData o2)
                    {
                        return o1.targetResource.getProjectRelativePath().toString().compareTo(
                                o2.targetResource.getProjectRelativePath().toString());
                    }

                });

                PrintWriter writer = null;
                try {
                    // The file lands in the project's root folder; if it cannot be opened, the
                    // error is ignored and no origins are recorded.
                    writer = new PrintWriter(new File(project.getLocation().toFile(), FILENAME__COPIED_FILE_ORIGINS));

                    for (IProjectTemplate.FileData fd : copiedFiles_sorted) {
                        // Each line is the project-relative target followed by the absolute source
                        // in brackets, for example: src/main.c [/work/templates/main.c].
                        writer.println(fd.targetResource.getProjectRelativePath() +
                                MessageFormat.format(" [{0}]", fd.originalFile.getAbsolutePath())); //$NON-NLS-1$
                    }
                } catch (IOException ioe) {
                    // Ignore this
                } finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }

            if (renameTo != null) {
                // The current name is stored as the original name before the move changes it.
                CCSProjectSettings.setOriginalName(project, project.getName(), true);
                IProjectDescription projectDescription = project.getDescription();
                projectDescription.setName(renameTo);
                project.move(projectDescription, IResource.FORCE | IResource.SHALLOW, null);

                // The old handle still names the old project, which no longer exists after the
                // move, so a handle for the new name is fetched for the build and for the return
                // code.
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(renameTo);
            }

            if (autoBuild) {
                ProjectBuilder.INSTANCE.buildProjects(new ProjectBuilder.ProjectBuildCommand(project), callback);
            }
        }
    }


    @Override protected String getAppId()
    {
        return APP_ID;
    }


    // #################################################################################################
    // ##  BaseHeadlessApp Overrides
    // #################################################################################################
    @Override protected String[] getArgUsage()
    {
        return new String[] { ARG_USAGE };
    }


    @Override protected String[] getArgListing()
    {
        return ARG_LISTING;
    }


    @Override protected boolean processArguments()
    {
        // A missing location fails argument processing, and the base app then prints the usage.
        IPath location = getPathArg(ARG__LOCATION, false);
        if (location == null) {
            return false;
        }
        // A relative location is resolved against the working directory: with user.dir set to
        // /work and a location of proj, the result is /work/proj. If user.dir is unset, the path
        // stays relative.
        if (!location.isAbsolute()) {
            String userDir = System.getProperty("user.dir"); //$NON-NLS-1$
            if (userDir != null) {
                location = Path.fromOSString(userDir).append(location);
            }
        }

        cmd = new ProjectImporter.ProjectImportCommand(location);
        cmd.copyIntoWorkspace = getFlagArg(ARG__COPY_INTO_WORKSPACE);
        cmd.autoImportReferencedProjects = getFlagArg(ARG__AUTO_IMPORT_REFERENCED_PROJECTS);
        // The search directory is read only when auto-import of referenced projects is on;
        // otherwise it is ignored.
        if (cmd.autoImportReferencedProjects) {
            cmd.referencedProjectSearchDirectory = getPathArg(ARG__REFERENCED_PROJECT_SEARCH_DIR, false);
        }

        // Each -ccs.definePathVariable entry is forwarded to the import command together with its
        // scope.
        processPathVariableArgument(
                getAnnotatedListArg(ARG__DEFINE_PATH_VARIABLE),
                new IPathVariableArgumentProcessor() {

                    @Override public void process(String name, String value, boolean isProjectScope)
                    {
                        cmd.definePathVariable(name, value, isProjectScope);
                    }

                });

        renameTo = getStringArg(ARG__RENAME_TO);
        overwrite = getFlagArg(ARG__OVERWRITE);
        autoBuild = getFlagArg(ARG__AUTO_BUILD);
        captureCopiedFileOrigins = getFlagArg(ARG__CAPTURE_COPIED_FILE_ORIGINS);

        return true;
    }


    @Override protected boolean validateArguments() throws CoreException
    {
        // Spec files skip these checks; only folder imports must hold a project description file.
        if (!ProjectCreator.PROJECT_SPEC_FILE_EXTENSION.equals(cmd.location.getFileExtension())) {
            if (!isValidProject(cmd.location)) {
                printError(NLS.bind(ProjectAppsMessages.import_msg_badLocation, cmd.location));
                return false;
            }

            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProjectDescription description;
            // The name comes from the description file, not the folder name; if the file cannot be
            // read, the CoreException propagates out of validation.
            description = workspace.loadProjectDescription(cmd.location.append(IProjectDescription.DESCRIPTION_FILE_NAME));

            // Check project name
            IProject project = workspace.getRoot().getProject(description.getName());
            if (project.exists()) {
                if (overwrite) {
                    // With -ccs.overwrite, a same-named project is removed from the workspace, but
                    // its files on disk are kept.
                    project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT, null);
                }
            }

            // Check location
            if (cmd.copyIntoWorkspace && (description.getLocationURI() != null)) {
                // When copying into the workspace a project whose description gives an explicit
                // location, the target is the same-named folder under the workspace root, and with
                // -ccs.overwrite it is deleted before the copy.
                File projectFile = workspace.getRoot().getLocation().append(description.getName()).toFile();
                if (projectFile.exists()) {
                    if (overwrite) {
                        delete(projectFile);
                    }
                }
            }

        }

        // Returns true even when a clash remains without -ccs.overwrite, so the importer itself
        // handles that case.
        return true;
    }


    // #################################################################################################
    // ##  Support Functions
    // #################################################################################################
    private boolean isValidProject(IPath projectLocation)
    {
        File projectFile = projectLocation.toFile();
        if (!projectFile.isDirectory()) {
            return false;
        }

        // True only if a regular file with the project description name sits directly inside the
        // folder.
        for (File childFile : projectFile.listFiles()) {
            if (childFile.isFile()) {
                if (IProjectDescription.DESCRIPTION_FILE_NAME.equals(childFile.getName())) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Success means the callback reported no errors and the imported or created project exists,
     * under its new name after a rename.
     */
    @Override protected int getReturnCode()
    {
        if (callback != null) {
            if (callback.hasErrors()) {
                return EXIT_ERROR;
            }
        }

        if ((project == null) || !project.exists()) {
            return EXIT_ERROR;
        }

        return EXIT_OK;
    }
}
