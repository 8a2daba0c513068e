/*
 * Runs a headless build of either every project in the workspace or a named set of projects, and
 * reports the outcome through the exit code. processArguments reads the command-line switches into
 * fields. doRun then calls preprocessProjects, which resolves names to projects (importing and
 * opening them if asked) and fills the shared build command, and then buildProjects, which hands
 * that command to the project builder. getReturnCode afterwards inspects the callback and the
 * problem markers of the resolved projects, so it relies on fields set by those earlier steps.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.services.ProjectBuilder;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

public class Build extends BaseHeadlessApp
{
    // #################################################################################################
    // ##  Constants
    // #################################################################################################
    public static final String APP_ID = "com.ti.ccstudio.apps.projectBuild"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Argument Constants
    // #################################################################################################
    private static final String ARG__CONFIGURATION = "-ccs.configuration"; //$NON-NLS-1$
    /**
     * A flag that takes no value; when it is present it wins over -ccs.projects, because
     * preprocessProjects tests it first and never looks at the names.
     */
    private static final String ARG__WORKSPACE = "-ccs.workspace"; //$NON-NLS-1$
    private static final String ARG__PROJECTS = "-ccs.projects"; //$NON-NLS-1$
    private static final String ARG__BUILD_TYPE = "-ccs.buildType"; //$NON-NLS-1$
    private static final String ARG__AUTO_OPEN = "-ccs.autoOpen"; //$NON-NLS-1$
    private static final String ARG__AUTO_IMPORT = "-ccs.autoImport"; //$NON-NLS-1$
    /**
     * Applied after -ccs.buildType, so it forces a clean even when the build type says full.
     */
    private static final String ARG__CLEAN = "-ccs.clean"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Argument Value Constants
    // #################################################################################################
    private static final String BUILD_TYPE__INCREMENTAL = "incremental"; //$NON-NLS-1$
    private static final String BUILD_TYPE__FULL = "full"; //$NON-NLS-1$
    private static final String BUILD_TYPE__CLEAN = "clean"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Argument Metadata
    // #################################################################################################
    private static final String ARG_USAGE =
            MessageFormat.format("({0} <name1>[ <name2>]* | {1}) [<options>]", //$NON-NLS-1$
                                 ARG__PROJECTS, ARG__WORKSPACE);
    /**
     * Help text laid out in groups of three lines: a switch with its syntax, an indented
     * description, and a tab-only spacer line before the next switch.
     */
    private static final String[] ARG_LISTING =
    {
            ARG__CONFIGURATION + " <name>", //$NON-NLS-1$
            "\t" + ProjectAppsMessages.build_arg_configuration, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__PROJECTS + " <name1>[ <name2>]*", //$NON-NLS-1$
            "\t" + ProjectAppsMessages.build_arg_projects, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__WORKSPACE, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.build_arg_workspace, //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__BUILD_TYPE +
                    MessageFormat.format(" ({0} | {1} | {2})", //$NON-NLS-1$
                                         BUILD_TYPE__INCREMENTAL, BUILD_TYPE__FULL, BUILD_TYPE__CLEAN),
            "\t" + NLS.bind(ProjectAppsMessages.build_arg_buildType, BUILD_TYPE__INCREMENTAL), //$NON-NLS-1$
            "\t", //$NON-NLS-1$
            ARG__AUTO_OPEN, //$NON-NLS-1$
            "\t" + ProjectAppsMessages.build_arg_autoOpen, //$NON-NLS-1$
    };


    // #################################################################################################
    // ##  Data
    // #################################################################################################
    private ProjectBuilder.ProjectBuildCommand cmd;
    /**
     * Created only in buildProjects, so it stays null if the run stops before building;
     * getReturnCode checks for that.
     */
    private CommonHeadlessServiceCallback     callback;
    private Set<String>                       projectNames;
    private boolean                           doBuildWorkspace;
    /**
     * Raw text of -ccs.buildType, or null if absent; only full and clean change the command, and
     * any other value, incremental included, leaves the builder's default type.
     */
    private String                            buildType;
    private boolean                           doAutoImport;
    private boolean                           doAutoOpen;
    /**
     * Resolved projects in build order; set by preprocessProjects and read again by getReturnCode
     * to scan markers.
     */
    private Set<IProject>                     projectsToBuild;


    // #################################################################################################
    // ##  Start(), DoRun(), End()
    // #################################################################################################
    @Override protected void start()
    {
        printLine();
        printLine("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"); //$NON-NLS-1$
        printLine(NLS.bind(ProjectAppsMessages.build_msg_starting, GregorianCalendar.getInstance().getTime().toString()));
        printLine("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%"); //$NON-NLS-1$
        printLine();
    }


    @Override protected void doRun() throws CoreException
    {
        printLine("================================================================================"); //$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_preprocessing);
        printLine();

        // Must come before buildProjects, which passes the cmd built here to the builder.
        preprocessProjects();

        printLine();
        printLine("================================================================================"); //$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_building);
        printLine();

        buildProjects();

        printLine();
    }


    @Override protected void end()
    {
        printLine();
        printLine("================================================================================"); //$NON-NLS-1$
        printLine(ProjectAppsMessages.build_msg_done);
    }


    // #################################################################################################
    // ##  BaseHeadlessApp Overrides
    // #################################################################################################
    @Override protected String getAppId()
    {
        return APP_ID;
    }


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
        projectNames = getSetArg(ARG__PROJECTS);
        doBuildWorkspace = getFlagArg(ARG__WORKSPACE);
        buildType = getStringArg(ARG__BUILD_TYPE);
        doAutoImport = getFlagArg(ARG__AUTO_IMPORT);
        doAutoOpen = getFlagArg(ARG__AUTO_OPEN);

        // At least one of the two selectors is required. For example, a run with no switches gives
        // a null name set and a false flag, so this returns false; a run with only -ccs.workspace
        // passes even with no names.
        if (!doBuildWorkspace && ((projectNames == null) || projectNames.isEmpty())) {
            // One of the required arguments was not provided
            return false;
        }

        return true;
    }


    // #################################################################################################
    // ##  Support Functions
    // #################################################################################################
    private void preprocessProjects()
    {
        projectsToBuild = preprocessProjects(projectNames, doBuildWorkspace);

        cmd = new ProjectBuilder.ProjectBuildCommand(projectsToBuild);

        // Null when -ccs.configuration is absent.
        cmd.configurationName = getStringArg(ARG__CONFIGURATION);

        if (buildType != null) {
            if (buildType.equals(BUILD_TYPE__FULL)) {
                cmd.buildType = ProjectBuilder.BuildType.FULL;
            } else if (buildType.equals(BUILD_TYPE__CLEAN)) {
                cmd.buildType = ProjectBuilder.BuildType.CLEAN;
            }
        }

        // Checked last so that it overrides whatever the build type switch selected.
        if (getFlagArg(ARG__CLEAN)) {
            cmd.buildType = ProjectBuilder.BuildType.CLEAN;
        }
    }


    private Set<IProject> preprocessProjects(Set<String> projectNames, boolean doBuildWorkspace)
    {
        // A linked set keeps insertion order, which here is the computed build order or the order
        // of the given names, and drops duplicates.
        Set<IProject> projectsToBuild = new LinkedHashSet<>();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot workspaceRoot = workspace.getRoot();

        if (doBuildWorkspace) {
            // Importing happens before getProjects so that newly imported folders are part of the
            // list that gets ordered.
            if (doAutoImport) {
                autoImportAllProjects();
            }

            IProject[] projectArray = workspaceRoot.getProjects();

            // Open closed projects if requested, before the order is computed, because the order
            // leaves closed projects out

            for (IProject project : projectArray) {
                // If a project cannot be opened, the failure is swallowed and the project stays
                // closed, so it is not built.
                try {
                    if (!project.isOpen()) {
                        if (doAutoOpen) {
                            project.open(null);
                        }
                    }
                } catch (CoreException ce) {
                    // Ignored
                }
            }

            // The order follows project references, so a referenced project comes before the
            // projects that depend on it.
            IWorkspace.ProjectOrder order = workspace.computeProjectOrder(projectArray);
            projectsToBuild.addAll(Arrays.asList(order.projects));
        } else {
            for (String projectName : projectNames) {
                // findMember returns whatever resource has that name at the root, or null if there
                // is none.
                Object member = workspaceRoot.findMember(projectName);

                if (member == null) {
                    if (doAutoImport) {
                        member = autoImportProject(projectName);
                    }
                }

                if (member == null) {
                    // With auto-import on, the import was already tried and failed, so only the
                    // warning is printed; without it, a note points the user at -ccs.autoImport.
                    if (doAutoImport) {
                        printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName));
                    } else {
                        printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName),
                                     NLS.bind(ProjectAppsMessages.build_note_projectNotFound, ARG__AUTO_IMPORT));
                    }
                } else if (!(member instanceof IProject)) {
                    printWarning(NLS.bind(ProjectAppsMessages.build_msg_projectNotFound, projectName));
                } else {
                    IProject project = (IProject) member;
                    // Added before the open attempt, so a project that stays closed, because
                    // auto-open was not requested or the open failed, is still passed to the
                    // builder.
                    projectsToBuild.add(project);

                    // Open the project if it is closed and auto-open was requested

                    try {
                        if (!project.isOpen()) {
                            if (doAutoOpen) {
                                project.open(null);
                            }
                        }
                    } catch (CoreException ce) {
                        // Ignored
                    }
                }
            }
        }

        return projectsToBuild;
    }


    private void buildProjects() throws CoreException
    {
        // A fresh callback collects errors reported during the build; getReturnCode reads it
        // afterwards.
        callback = new CommonHeadlessServiceCallback();
        ProjectBuilder.INSTANCE.buildProjects(cmd, callback);
    }


    /**
     * Adds projects to the workspace for all project folders in the workspace
     * that are not already in the workspace.
     */
    private static void autoImportAllProjects()
    {
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

        // With no local location for the root there is no folder to scan, so nothing is imported.
        IPath rootLocation = workspaceRoot.getLocation();
        if (rootLocation == null) {
            return;
        }

        File rootFile = rootLocation.toFile();
        // Only directories directly under the workspace root are candidates; plain files are
        // filtered out here.
        File[] childFolders = rootFile.listFiles(new FileFilter() {

            public boolean accept(File file)
            {
                return file.isDirectory();
            }
        });

        for (File childFolder : childFolders) {
            String folderName = childFolder.getName();
            IResource resource = workspaceRoot.findMember(folderName);

            // Folders already known as workspace members are skipped; folders without a project
            // description are rejected inside autoImportProject.
            if (resource == null) {
                autoImportProject(folderName);
            }
        }
    }


    /**
     * Adds a project to the workspace for the folder with the given name.
     */
    private static IProject autoImportProject(String projectName)
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot workspaceRoot = workspace.getRoot();

        final IProject project = workspaceRoot.getProject(projectName);
        // getProject only returns a handle; an existing project is returned as is, without
        // touching the disk.
        if (project.exists()) {
            return project;
        }

        IPath rootLocation = workspaceRoot.getLocation();
        if (rootLocation == null) {
            return null;
        }

        IPath projectLocation = rootLocation.append(projectName);
        // The folder must sit directly under the workspace root and hold a project description
        // file.
        if (!isValidProject(projectLocation)) {
            return null;
        }

        try {
            // Creating the project adds it to the workspace
            project.create(null);

            // Creating with no description uses the default location, the same-named folder under
            // the root that was just checked, so the project picks up its existing contents.
            if (!project.exists()) {
                return null;
            }

            // A newly created project is closed, so it is opened here before being returned.
            project.open(null);

            // Return the new project
            return project;
        } catch (CoreException e) {
            // Any failure while creating or opening is reported to callers as null, which they
            // treat as project not found.
            return null;
        }
    }


    private static boolean isValidProject(IPath projectLocation)
    {
        File projectFile = projectLocation.toFile();
        if (!projectFile.isDirectory()) {
            return false;
        }

        // True only if a regular file with the project description name is found among the direct
        // children.
        for (File childFile : projectFile.listFiles()) {
            if (childFile.isFile()) {
                if (IProjectDescription.DESCRIPTION_FILE_NAME.equals(childFile.getName())) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override protected int getReturnCode()
    {
        // Errors reported through the callback fail the run before any markers are examined.
        if (callback != null) {
            if (callback.hasErrors()) {
                return EXIT_ERROR;
            }
        }

        try {
            if (projectsToBuild != null) {
                for (IProject project : projectsToBuild) {
                    // Takes the highest severity among all problem markers, including subtypes, on
                    // the project and every resource under it; a single error on any project fails
                    // the run, while warnings do not.
                    int maxMarkerSeverity = project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);

                    // There were build errors so return a failure
                    if (maxMarkerSeverity == IMarker.SEVERITY_ERROR) {
                        return EXIT_ERROR;
                    }
                }
            }
        } catch (CoreException ce) {
            // If the markers cannot be read, the run is reported as failed.
            return EXIT_ERROR;
        }

        return EXIT_OK;
    }
}
