package com.ti.ccstudio.apps.internal;

import com.ti.ccstudio.apps.internal.util.UtilAppsMessages;
import com.ti.common.project.core.services.IServiceCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Base of the headless apps: reads the -ccs.* application arguments, runs the app's steps and
 * turns the outcome into the process exit code.
 */
public abstract class BaseHeadlessApp implements IApplication
{
    // #################################################################################################
    // ##  Constants
    // #################################################################################################
    public static final int EXIT_OK = 0;
    /**
     * Returned for a usage error, failed validation and any CoreException alike.
     */
    public static final int EXIT_ERROR = 1;

    private static final String OPTION_PREFIX = "-"; //$NON-NLS-1$
    private static final String ANNOTATION_PREFIX = "@"; //$NON-NLS-1$
    private static final String ANNOTATION__SCOPE = "@scope"; //$NON-NLS-1$
    private static final String SCOPE__PROJECT = "project"; //$NON-NLS-1$


    // #################################################################################################
    // ##  Data
    // #################################################################################################
    /** When set, the app does not run unless the main argument is given. */
    private final boolean  isMainArgRequired;
    /**
     * The option name that isMainArgRequired checks for, e.g. "-ccs.location"; null with the
     * no-argument constructor.
     */
    private final String   mainArg;
    /**
     * Empty rather than null, so the readers work when the context holds no arguments.
     */
    private String[]       args = new String[0];


    // #################################################################################################
    // ##  Constructors
    // #################################################################################################
    protected BaseHeadlessApp()
    {
        this(false, null);
    }


    protected BaseHeadlessApp(boolean isMainArgRequired, String mainArg)
    {
        this.isMainArgRequired = isMainArgRequired;
        this.mainArg = mainArg;
    }


    // #################################################################################################
    // ##  IApplication
    // #################################################################################################
    @Override public Object start(IApplicationContext context) throws Exception
    {
        // Without APPLICATION_ARGS, args stays an empty array, so every reader finds nothing and
        // getStringArg gives null.
        String[] appArgs = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
        if (appArgs != null) {
            args = appArgs;
        }

        // With the main argument required and missing, processArguments is never called and only
        // the usage is printed. Either failure exits with EXIT_ERROR.
        if ((isMainArgRequired && (getStringArg(mainArg) == null)) || !processArguments()) {
            printUsage();
            return EXIT_ERROR;
        }

        // validateArguments is inside the try, so a CoreException it throws is printed as an error
        // and exits with 1 rather than escaping start.
        try {
            if (!validateArguments()) {
                return EXIT_ERROR;
            }

            // Once start() has run, end() and the workspace save run even when doRun throws.
            start();
            try {
                doRun();
            } finally {
                end();
                // What the app changed in the workspace is kept for the next run
                ResourcesPlugin.getWorkspace().save(true, null);
            }
        } catch (CoreException ce) {
            printError(ce.getStatus().getMessage());
            return EXIT_ERROR;
        }

        // Reached only when nothing threw, so an app reports its own failures here, e.g. from
        // CommonHeadlessServiceCallback.hasErrors().
        return getReturnCode();
    }


    @Override public void stop()
    {
        // Nothing to interrupt: the app runs to its end
    }


    // #################################################################################################
    // ##  Overridables
    // #################################################################################################
    protected void start()
    {
    }


    protected abstract void doRun() throws CoreException;


    protected void end()
    {
    }


    protected abstract String getAppId();


    protected abstract String[] getArgUsage();


    protected abstract String[] getArgListing();


    /**
     * Reads the app's arguments; false when a required one is missing, and the usage is printed.
     */
    protected abstract boolean processArguments();


    protected boolean validateArguments() throws CoreException
    {
        return true;
    }


    protected int getReturnCode()
    {
        return EXIT_OK;
    }


    // #################################################################################################
    // ##  Argument Readers
    // #################################################################################################
    protected boolean getFlagArg(String arg)
    {
        // Exact, case-sensitive match against any token, wherever it stands.
        return Arrays.asList(args).contains(arg);
    }


    /**
     * The first value given after the option, or null.
     */
    protected String getStringArg(String arg)
    {
        // Occurrences without values are skipped: "-x -x a" gives "a".
        for (AnnotatedArg entry : getAnnotatedListArg(arg)) {
            if (!entry.values.isEmpty()) {
                return entry.values.get(0);
            }
        }
        return null;
    }


    /**
     * All values given after the option, in order and without repeats.
     */
    protected Set<String> getSetArg(String arg)
    {
        // E.g. "-ccs.projects b a a missing" gives [b, a, missing].
        Set<String> values = new LinkedHashSet<>();
        for (AnnotatedArg entry : getAnnotatedListArg(arg)) {
            values.addAll(entry.values);
        }
        return values;
    }


    /**
     * The option's value as a path; null when it is missing, or when mustExist is set and nothing
     * is there.
     */
    protected IPath getPathArg(String arg, boolean mustExist)
    {
        String value = getStringArg(arg);
        // A relative value is checked against the process's working directory.
        if ((value == null) || (mustExist && !new File(value).exists())) {
            return null;
        }
        return Path.fromOSString(value);
    }


    /**
     * Each occurrence of the option, "<option> <name> <path>", maps the name to the path.
     */
    protected Map<String, IPath> getPathMapArg(String arg)
    {
        Map<String, IPath> map = new LinkedHashMap<>();
        for (AnnotatedArg entry : getAnnotatedListArg(arg)) {
            // Occurrences with fewer than two values are dropped, and values past the second are
            // ignored. A repeated name takes the later path but keeps its first place.
            if (entry.values.size() >= 2) {
                map.put(entry.values.get(0), Path.fromOSString(entry.values.get(1)));
            }
        }
        return map;
    }


    /**
     * One entry per occurrence of the option: the values up to the next option, with each
     * "@<annotation> <value>" pair among them kept apart.
     */
    protected List<AnnotatedArg> getAnnotatedListArg(String arg)
    {
        List<AnnotatedArg> list = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (!args[i].equals(arg)) {
                continue;
            }

            AnnotatedArg entry = new AnnotatedArg();
            // Any token starting with "-" ends the values, so a value that starts with "-" is read
            // as the next option.
            for (int j = i + 1; (j < args.length) && !args[j].startsWith(OPTION_PREFIX); j++) {
                // "@name value" becomes an annotation, and ++j consumes the value even when it
                // starts with "-". A trailing "@name" with nothing after it is kept as a plain
                // value. A repeated annotation keeps the last value.
                if (args[j].startsWith(ANNOTATION_PREFIX) && ((j + 1) < args.length)) {
                    entry.annotations.put(args[j], args[++j]);
                } else {
                    entry.values.add(args[j]);
                }
            }
            list.add(entry);
        }
        return list;
    }


    /**
     * Hands each "<name> <value> [@scope (global|project)]" entry to the processor, in order.
     */
    protected void processPathVariableArgument(List<AnnotatedArg> entries, IPathVariableArgumentProcessor processor)
    {
        for (AnnotatedArg entry : entries) {
            if (entry.values.size() >= 2) {
                // Project scope only for exactly "@scope project"; "global", another value or no
                // annotation all give false. E.g. "V2 /opt @scope project" gives (V2, /opt, true).
                processor.process(entry.values.get(0), entry.values.get(1),
                                  SCOPE__PROJECT.equals(entry.annotations.get(ANNOTATION__SCOPE)));
            }
        }
    }


    // #################################################################################################
    // ##  Output
    // #################################################################################################
    protected void printLine()
    {
        printLine(""); //$NON-NLS-1$
    }


    protected void printLine(String line)
    {
        System.out.println(line);
    }


    protected void printWarning(String message)
    {
        printLine("WARNING: " + message); //$NON-NLS-1$
    }


    protected void printWarning(String message, String note)
    {
        printWarning(message);
        // The note goes on its own line, indented by a tab under the warning.
        printLine("\t" + note); //$NON-NLS-1$
    }


    protected void printError(String message)
    {
        printLine("ERROR: " + message); //$NON-NLS-1$
    }


    private void printUsage()
    {
        for (String usage : getArgUsage()) {
            // One line for each form that getArgUsage returns.
            printLine("Usage: eclipse -noSplash -data <workspace> -application " + getAppId() + " " + usage); //$NON-NLS-1$ //$NON-NLS-2$
        }
        printLine();
        printLine(UtilAppsMessages.arg_validArguments);
        for (String line : getArgListing()) {
            printLine("  " + line); //$NON-NLS-1$
        }
    }


    // #################################################################################################
    // ##  Support Functions
    // #################################################################################################
    /**
     * Deletes a file, or a folder with all it holds; links are removed, not followed.
     */
    protected static boolean delete(File file)
    {
        // listFiles on a link to a folder would list the target, so a link is deleted as a file. A
        // plain file gives null and has no children.
        File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                // A child's failure is not reported, but it leaves the folder non-empty, so the
                // delete below returns false.
                delete(child);
            }
        }
        return file.delete();
    }


    // #################################################################################################
    // ##  Nested Types
    // #################################################################################################
    /** One occurrence of an option: its values and its "@name value" annotations. */
    protected static class AnnotatedArg
    {
        public final List<String>        values = new ArrayList<>();
        public final Map<String, String> annotations = new HashMap<>();
    }


    /** Receives each path variable that a -ccs.definePathVariable option defines. */
    protected interface IPathVariableArgumentProcessor
    {
        void process(String name, String value, boolean isProjectScope);
    }


    /**
     * Prints what a service reports through the app's print methods, and remembers whether an error
     * was reported.
     */
    public class CommonHeadlessServiceCallback implements IServiceCallback
    {
        private boolean hasErrors;

        /**
         * Only ERROR severity marks failure; WARNING is printed as a warning, and every other
         * severity as a plain line.
         */
        @Override public void report(IStatus status)
        {
            if (status.getSeverity() == IStatus.ERROR) {
                // Never reset, so one error anywhere in the run keeps hasErrors() true.
                hasErrors = true;
                printError(status.getMessage());
            } else if (status.getSeverity() == IStatus.WARNING) {
                printWarning(status.getMessage());
            } else {
                printLine(status.getMessage());
            }
        }

        public boolean hasErrors()
        {
            return hasErrors;
        }
    }
}
