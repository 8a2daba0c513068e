/*
 * Runs the import app from the src folder as working directory, so a relative -ccs.location such
 * as "p" resolves there. The setup makes a project folder p that references q, with main.c and
 * sub/util.c. The checks look at the workspace through hasProject, the copied files, the origins
 * file and the settings files. Several runs in one test share a workspace, so each run sees what
 * the earlier runs imported.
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

/** Jobs 4 and 5: projectImport of a project folder and of a .projectspec file. */
public class ImportTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File      src;
    private AppRunner runner;

    @Before public void setUp() throws Exception
    {
        src = tmp.newFolder("src");
        // project returns the folder, so main.c lands in p; q, which p references, is not under
        // src.
        AppRunner.write(new File(AppRunner.project(new File(src, "p"), "p", "q"), "main.c"), "int main;\n");
        AppRunner.write(new File(src, "p/sub/util.c"), "int util;\n");
        // The workspace is a sibling of src, so an in-place import leaves nothing under it.
        runner = new AppRunner(tmp.newFolder("ws"));
    }

    private AppRunner importFrom(String... args) throws Exception
    {
        return runner.run(src, Import.APP_ID, args);
    }

    @Test public void aProjectFolderIsImportedInPlaceThenCopiedRenamedWithOriginsAndPathVariables() throws Exception
    {
        importFrom("-ccs.location", "p");
        assertEquals(runner.output, 0, runner.exitCode);
        assertTrue(runner.hasProject("p"));
        // Imported in place: the project is registered, but no folder of that name is made in the
        // workspace.
        assertFalse(new File(runner.workspace, "p").exists());

        // -ccs.overwrite replaces the p from the run before. The second -ccs.definePathVariable
        // ends in "@scope project", which getAnnotatedListArg keeps apart from the name and the
        // value.
        importFrom("-ccs.location", "p", "-ccs.copyIntoWorkspace", "-ccs.overwrite", "-ccs.captureCopiedFileOrigins",
                   "-ccs.renameTo", "other", "-ccs.definePathVariable", "V1", "/tmp",
                   "-ccs.definePathVariable", "V2", "/opt", "@scope", "project");
        assertEquals(runner.output, 0, runner.exitCode);
        assertTrue(runner.hasProject("other") && !runner.hasProject("p"));
        File other = new File(runner.workspace, "other");
        assertEquals(AppRunner.read(new File(src, "p/sub/util.c")), AppRunner.read(new File(other, "sub/util.c")));
        // Each copied file appears on its own line as its project-relative path with its source
        // path in brackets, here main.c before sub/util.c.
        assertEquals("main.c [" + new File(src, "p/main.c") + "]\nsub/util.c [" + new File(src, "p/sub/util.c") + "]\n",
                     AppRunner.read(new File(other, Import.FILENAME__COPIED_FILE_ORIGINS)));
        // The name the project had before -ccs.renameTo is recorded in the project's settings.
        assertTrue(AppRunner.read(new File(other, ".settings/com.ti.ccstudio.project.core.prefs")).contains("originalName=p"));
        assertTrue(AppRunner.read(new File(other, ".project")).contains("<name>V2</name>"));
        String workspaceSettings = AppRunner.read(new File(runner.workspace,
                ".metadata/.plugins/org.eclipse.core.runtime/.settings/org.eclipse.core.resources.prefs"));
        // V1, the global variable, goes into the workspace preferences, while V2, scoped to the
        // project, stays out of them and is found in .project.
        assertTrue(workspaceSettings, workspaceSettings.contains("pathvariable.V1=/tmp") && !workspaceSettings.contains("V2"));
    }

    @Test public void aProjectIsCreatedFromASpecFileAndBuilt() throws Exception
    {
        AppRunner.write(new File(src, "spec/a.c"), "int a;\n");
        AppRunner.write(new File(src, "lib/b.c"), "int b;\n");
        // a.c is listed with no action and b.c with action "link"; both paths are relative to the
        // spec file's folder.
        AppRunner.write(new File(src, "spec/demo.projectspec"),
                        "<project name=\"demo\">\n  <file path=\"a.c\"/>\n  <file path=\"../lib/b.c\" action=\"link\"/>\n</project>\n");

        importFrom("-ccs.location", "spec/demo.projectspec", "-ccs.captureCopiedFileOrigins", "-ccs.autoBuild");
        assertEquals(runner.output, 0, runner.exitCode);
        assertTrue(runner.output, runner.output.contains("Building project 'demo'"));
        File demo = new File(runner.workspace, "demo");
        assertEquals("int a;\n", AppRunner.read(new File(demo, "a.c")));
        // The linked file is recorded with its absolute location, resolved from ../lib/b.c.
        assertTrue(AppRunner.read(new File(demo, ".project")).contains("<location>" + new File(src, "lib/b.c") + "</location>"));
        // Only a.c, the copied file, is in the origins file; the linked b.c is left out.
        assertEquals("a.c [" + new File(src, "spec/a.c") + "]\n", AppRunner.read(new File(demo, Import.FILENAME__COPIED_FILE_ORIGINS)));
    }

    @Test public void referencedProjectsBadLocationsAndExistingNames() throws Exception
    {
        File search = tmp.newFolder("elsewhere");
        // The folder is named q-folder but its .project says q, so q must be found by the name
        // inside .project.
        AppRunner.project(new File(search, "q-folder"), "q");
        importFrom("-ccs.location", "p", "-ccs.autoImportReferencedProjects",
                   "-ccs.referencedProjectSearchDirectory", search.getPath());
        assertEquals(runner.output, 0, runner.exitCode);
        assertTrue(runner.hasProject("p") && runner.hasProject("q"));

        importFrom("-ccs.location", "p");
        // Importing p again without -ccs.overwrite is an error, and the exit code becomes 1.
        assertTrue(runner.output, runner.output.contains("ERROR: A project named 'p' is already in the workspace."));
        assertEquals(1, runner.exitCode);

        importFrom("-ccs.location", "p/sub");
        // p/sub has no .project, so it is rejected.
        assertTrue(runner.output, runner.output.contains("ERROR: " + new File(src, "p/sub") + " is not a project folder"));
        assertEquals(1, runner.exitCode);
    }
}
