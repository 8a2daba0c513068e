/*
 * Runs the build app as a separate process on a workspace whose root holds the folders of three
 * projects, then checks its printed output and exit code. Each test calls build, which starts the
 * app through AppRunner. The position of each "Building project" line in the output shows the
 * build order and whether a project was built twice. The runner is shared by all runs in a test,
 * and each run replaces its output and exit code.
 */
package com.ti.ccstudio.apps.internal.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 2 and 3: projectBuild on named projects and on the whole workspace. */
public class BuildTest
{
    /**
     * A fresh root for each test, so the workspace and its project folders start over every time.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The exact warning expected for "missing", a name that has no folder under the workspace.
     */
    private static final String NOT_FOUND = "WARNING: Project missing was not found in the workspace.";
    /**
     * Expected only when the run was given no -ccs.autoImport.
     */
    private static final String AUTO_IMPORT_NOTE = "Use -ccs.autoImport to import";

    private AppRunner runner;

    /** Project folders directly under the workspace root: a references z. */
    @Before public void setUp() throws Exception
    {
        File workspace = tmp.newFolder("ws");
        // The third argument lists z among a's referenced projects; the workspace test relies on
        // this for its order.
        AppRunner.project(new File(workspace, "a"), "a", "z");
        AppRunner.project(new File(workspace, "b"), "b");
        AppRunner.project(new File(workspace, "z"), "z");
        runner = new AppRunner(workspace);
    }

    private AppRunner build(String... args) throws Exception
    {
        // The working directory is the parent of the workspace; no test here passes a relative
        // path.
        return runner.run(tmp.getRoot(), Build.APP_ID, args);
    }

    @Test public void namedProjectsAreBuiltOnceInArgumentOrder() throws Exception
    {
        // "a" is given twice and "missing" does not exist, yet the run is still expected to exit
        // with 0.
        build("-ccs.projects", "b", "a", "a", "missing", "-ccs.autoImport");
        assertEquals(runner.output, 0, runner.exitCode);
        int b = runner.output.indexOf("Building project 'b' (incremental build");
        int a = runner.output.indexOf("Building project 'a' (incremental build");
        // b before a checks the argument order; lastIndexOf equal to indexOf means a was built
        // only once.
        assertTrue(runner.output, (b >= 0) && (a > b) && (runner.output.lastIndexOf("Building project 'a'") == a));
        // A named build covers only the listed projects, not the ones they reference, so z is not
        // built.
        assertFalse(runner.output, runner.output.contains("Building project 'z'"));
        // With -ccs.autoImport given, the not-found warning appears without its note.
        assertTrue(runner.output, runner.output.contains(NOT_FOUND) && !runner.output.contains(AUTO_IMPORT_NOTE));
    }

    @Test public void theWorkspaceIsImportedAndBuiltWithReferencedProjectsFirst() throws Exception
    {
        build("-ccs.workspace", "-ccs.autoImport", "-ccs.autoOpen");
        assertEquals(runner.output, 0, runner.exitCode);
        int z = runner.output.indexOf("Building project 'z'");
        int a = runner.output.indexOf("Building project 'a'");
        // z must come before a because a references z; b's place in the order is not checked.
        assertTrue(runner.output, (z >= 0) && (a > z) && runner.output.contains("Building project 'b'"));
    }

    @Test public void buildTypeCleanFlagNotFoundNoteAndReportedErrors() throws Exception
    {
        build("-ccs.projects", "b", "-ccs.autoImport", "-ccs.buildType", "full");
        // The chosen build type shows in the parentheses of the line, as "full build".
        assertTrue(runner.output, runner.output.contains("Building project 'b' (full build"));

        // -ccs.clean overrides the build type; without -ccs.autoImport the warning points to it
        build("-ccs.projects", "b", "missing", "-ccs.buildType", "full", "-ccs.clean");
        assertTrue(runner.output, runner.output.contains("Building project 'b' (clean build"));
        assertTrue(runner.output, runner.output.contains(NOT_FOUND) && runner.output.contains(AUTO_IMPORT_NOTE));
        assertEquals(runner.output, 0, runner.exitCode);

        // A configuration that the project does not have is an error reported by the builder
        build("-ccs.projects", "b", "-ccs.configuration", "Release");
        assertTrue(runner.output, runner.output.contains("ERROR: Project 'b' has no build configuration 'Release'."));
        // The run still goes through, so the error that was reported must be what turns into exit
        // code 1.
        assertEquals(runner.output, 1, runner.exitCode);
    }
}
