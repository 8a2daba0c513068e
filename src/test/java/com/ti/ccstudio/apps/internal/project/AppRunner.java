package com.ti.ccstudio.apps.internal.project;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts an app in the Eclipse install that the build lays out, with Equinox's launcher, as its
 * users do, and writes the files that the tests start from.
 */
class AppRunner
{
    final File workspace;
    int        exitCode;
    String     output;

    AppRunner(File workspace)
    {
        this.workspace = workspace;
    }

    AppRunner run(File workingDir, String appId, String... args) throws IOException, InterruptedException
    {
        // The eclipse.home system property must be set; without it new File(null) throws.
        File home = new File(System.getProperty("eclipse.home"));
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar",
                new File(home, "plugins/org.eclipse.equinox.launcher.jar").getPath(),
                "-noSplash", "-data", workspace.getPath(), "-application", appId));
        command.addAll(Arrays.asList(args));
        // stderr is merged into output, so the tests see errors the app prints there.
        Process process = new ProcessBuilder(command).directory(workingDir).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        exitCode = process.waitFor();
        return this;
    }

    /** Whether the workspace holds a project of that name. */
    boolean hasProject(String name)
    {
        // Eclipse keeps a folder here for each project the workspace holds, whether or not its
        // files lie under the workspace.
        return new File(workspace, ".metadata/.plugins/org.eclipse.core.resources/.projects/" + name).isDirectory();
    }

    static File write(File file, String text) throws IOException
    {
        // mkdirs' result is ignored; a failure shows up as an IOException from the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A project folder whose .project names the project and the projects it references. */
    static File project(File folder, String name, String... references) throws IOException
    {
        StringBuilder projects = new StringBuilder();
        for (String reference : references) {
            projects.append("<project>").append(reference).append("</project>");
        }
        write(new File(folder, ".project"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<projectDescription><name>" + name
                + "</name><comment></comment><projects>" + projects + "</projects><buildSpec></buildSpec><natures></natures></projectDescription>\n");
        return folder;
    }
}
