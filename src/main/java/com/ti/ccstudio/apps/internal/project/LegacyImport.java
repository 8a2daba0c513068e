/*
 * Runs a headless import of a legacy .pjt project into the workspace. processArguments reads the
 * command-line switches into a LegacyProjectImportCommand held in cmd. start prints a banner
 * naming the .pjt file, and doRun hands cmd and a new callback to ProjectImporter. getReturnCode
 * then turns the outcome into an exit code. start, doRun and getReturnCode all read cmd, which
 * only processArguments assigns, so they depend on it having run first.
 */
package com.ti.ccstudio.apps.internal.project;

import com.ti.ccstudio.apps.internal.BaseHeadlessApp;
import com.ti.ccstudio.project.core.internal.legacy.PJTFileParser;
import com.ti.ccstudio.project.core.services.ProjectImporter;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Class that implements functionality required to support legacy project import application.
 */
public class LegacyImport extends BaseHeadlessApp {
    /*
     * ------------------------------------------------------------------------------------------------*
     * Public constants
     * ------------------------------------------------------------------------------------------------*
     */
    public static final String APP_ID = "com.ti.ccstudio.apps.legacyProjectImport"; //$NON-NLS-1$

    /*
     * ------------------------------------------------------------------------------------------------*
     * Application arguments
     * ------------------------------------------------------------------------------------------------*
     */
    private static final String ARG__PJT_FILE               = "-ccs.pjtFile"; //$NON-NLS-1$
    private static final String ARG__COMMON_ROOT            = "-ccs.commonRoot"; //$NON-NLS-1$
    private static final String ARG__DEFINE_PATH_VARIABLE   = "-ccs.definePathVariable"; //$NON-NLS-1$
    private static final String ARG__COPY_INTO_WORKSPACE    = "-ccs.copyIntoWorkspace"; //$NON-NLS-1$
    private static final String ARG__CREATE_SUBDIRECTORY    = "-ccs.createSubdirectory"; //$NON-NLS-1$
    private static final String ARG__OVERWRITE              = "-ccs.overwrite"; //$NON-NLS-1$

    /**
     * Formats to "-ccs.pjtFile <path> [<options>]", since MessageFormat replaces {0} with the
     * switch name.
     */
    private static final String ARG_USAGE
            = MessageFormat.format("{0} <path> [<options>]", ARG__PJT_FILE); //$NON-NLS-1$

    /**
     * Entries come in pairs: a switch with its operands, then a tab-indented description, with a
     * lone tab entry between pairs. The createSubdirectory description has its {0} bound to the
     * copyIntoWorkspace switch name.
     */
    private static final String ARG_LISTING[] = {
        ARG__PJT_FILE + " <path>" //$NON-NLS-1$
            , "\t" + ProjectAppsMessages.legacyImport_arg_pjtFile //$NON-NLS-1$

        , "\t" //$NON-NLS-1$
        , ARG__COMMON_ROOT + " <pathVariableName> <path>" //$NON-NLS-1$
            , "\t" + ProjectAppsMessages.legacyImport_arg_commonRoot //$NON-NLS-1$

        , "\t" //$NON-NLS-1$
        , ARG__DEFINE_PATH_VARIABLE + " <name> <value> [@scope (global|project)]" //$NON-NLS-1$
            , "\t" + ProjectAppsMessages.arg_definePathVariable //$NON-NLS-1$

        , "\t" //$NON-NLS-1$
        , ARG__COPY_INTO_WORKSPACE
            , "\t" + ProjectAppsMessages.arg_copyIntoWorkspace //$NON-NLS-1$

        , "\t" //$NON-NLS-1$
        , ARG__CREATE_SUBDIRECTORY
            , "\t" + NLS.bind(ProjectAppsMessages.legacyImport_arg_createSubdirectory, ARG__COPY_INTO_WORKSPACE) //$NON-NLS-1$

        , "\t" //$NON-NLS-1$
        , ARG__OVERWRITE
            , "\t" + ProjectAppsMessages.arg_overwrite //$NON-NLS-1$
    };

    /*
     * ------------------------------------------------------------------------------------------------*
     * Member fields
     * ------------------------------------------------------------------------------------------------*
     */
    private ProjectImporter.LegacyProjectImportCommand cmd;
    /**
     * Stays null until doRun builds it, which lets getReturnCode tell whether an import was
     * attempted. cmd above is likewise null until processArguments runs.
     */
    private CommonHeadlessServiceCallback callback;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Constructor(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public LegacyImport() {
        super(true, ARG__PJT_FILE);
    }

    /*
     * ------------------------------------------------------------------------------------------------*
     * Overridden methods
     * ------------------------------------------------------------------------------------------------*
     */
    @Override
    protected void start() {
        printLine();
        printLine("--------------------------------------------------------------------------------"); //$NON-NLS-1$
        printLine(NLS.bind(ProjectAppsMessages.legacyImport_msg_starting, cmd.pjtFile));
        printLine();
    }

    @Override
    protected void doRun() throws CoreException {
        // The assignment is evaluated as an argument before importLegacyProject starts, so the
        // field holds the callback even if the import throws CoreException.
        ProjectImporter.INSTANCE.importLegacyProject(cmd, callback = new CommonHeadlessServiceCallback());
    }

    @Override
    protected String getAppId() {
        return APP_ID;
    }

    @Override
    protected String[] getArgUsage() {
        return new String[] { ARG_USAGE };
    }

    @Override
    protected String[] getArgListing() {
        return ARG_LISTING;
    }

    @Override
    protected boolean processArguments() {
        // If this yields null, the command and its options are still built, and the null only
        // decides the false return below.
        IPath pjtFile = getPathArg(ARG__PJT_FILE, false);

        cmd = new ProjectImporter.LegacyProjectImportCommand(pjtFile);
        cmd.commonRoot          = getPathMapArg(ARG__COMMON_ROOT);
        cmd.copyIntoWorkspace   = getFlagArg(ARG__COPY_INTO_WORKSPACE);
        cmd.createSubdirectory  = getFlagArg(ARG__CREATE_SUBDIRECTORY);
        cmd.overwrite           = getFlagArg(ARG__OVERWRITE);

        // Every -ccs.definePathVariable entry is decoded by processPathVariableArgument and
        // forwarded, with its scope flag, to cmd.definePathVariable, so the variables are recorded
        // on the command before the import runs.
        processPathVariableArgument(
            getAnnotatedListArg(ARG__DEFINE_PATH_VARIABLE),
            new IPathVariableArgumentProcessor() {
                @Override
                public void process(String name, String value, boolean isProjectScope) {
                    cmd.definePathVariable(name, value, isProjectScope);
                }
            });

        // Returns true only when a .pjt path was obtained; the other switches do not affect the
        // result.
        if (pjtFile != null) {
            return true;
        }

        return false;
    }

    @Override
    protected int getReturnCode() {
        // Callback is only set once the import has run
        if ((callback != null) && callback.hasErrors()) {
            return EXIT_ERROR;
        }

        // Partially parse the .pjt file to get the project name, then check that the project exists
        PJTFileParser pjt = PJTFileParser.partialParse(cmd.pjtFile.toFile());
        // The name read from the .pjt file is looked up in the workspace root, so success means a
        // project with that name exists after the import, whether this run created it or it was
        // already there.
        IProject project = ResourcesPlugin
                .getWorkspace().getRoot().getProject(pjt.getProjectName());

        // Example: an import that reported no errors but left no project named as in the .pjt file
        // still exits with EXIT_ERROR. With no callback at all, as when doRun never ran, only this
        // existence check decides.
        if ((project != null) && project.exists()) {
            return EXIT_OK;
        }

        return EXIT_ERROR;
    }
}
