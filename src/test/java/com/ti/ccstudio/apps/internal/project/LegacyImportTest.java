/*
 * Writes a .pjt project named legacy with configurations Debug and Release and three sources: one
 * beside the file, one in a subfolder written with a backslash, and one by absolute path under a
 * separate common folder. importPjt puts "-ccs.pjtFile <path>" in front of each run's arguments.
 * The tests check how the sources are linked or copied, the path variable that is defined, a later
 * build of one configuration, and the errors for a name already in use and for a missing file.
 */
package com.ti.ccstudio.apps.internal.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 6: legacyProjectImport of a .pjt file, then a build of one of its configurations. */
public class LegacyImportTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File      common;
    private File      pjt;
    private AppRunner runner;

    /** A .pjt with a source beside it, one in a subfolder and one under a common root elsewhere. */
    @Before public void setUp() throws Exception
    {
        common = tmp.newFolder("common");
        AppRunner.write(new File(common, "drv/drv.c"), "int drv;\n");
        AppRunner.write(new File(tmp.getRoot(), "leg/main.c"), "int main;\n");
        AppRunner.write(new File(tmp.getRoot(), "leg/sub/util.c"), "int util;\n");
        pjt = AppRunner.write(new File(tmp.getRoot(), "leg/legacy.pjt"),
                "; legacy project\n\n[Project Settings]\nProjectName=\"legacy\"\nConfig=\"Debug\"\nConfig=\"Release\"\n\n"
                + "[Source Files]\nSource=\"main.c\"\nSource=\"sub\\util.c\"\nSource=\"" + common + "/drv/drv.c\"\n");
        runner = new AppRunner(tmp.newFolder("ws"));
    }

    private AppRunner importPjt(String... args) throws Exception
    {
        String[] all = new String[args.length + 2];
        all[0] = "-ccs.pjtFile";
        all[1] = pjt.getPath();
        // With three arguments, all has five entries: the option and the .pjt path, then the
        // arguments from index 2.
        System.arraycopy(args, 0, all, 2, args.length);
        // pjt is read when the call runs, so reassigning it changes which file is imported.
        return runner.run(tmp.getRoot(), LegacyImport.APP_ID, all);
    }

    @Test public void aLegacyProjectIsImportedWithItsSourcesLinked() throws Exception
    {
        // COMMON_ROOT names the common folder, so drv.c is expected to be linked through that
        // variable, while the other sources are linked by absolute location.
        importPjt("-ccs.commonRoot", "COMMON_ROOT", common.getPath());
        assertEquals(runner.output, 0, runner.exitCode);
        String description = AppRunner.read(new File(runner.workspace, "legacy/.project"));
        assertTrue(description, description.contains("<location>" + new File(pjt.getParentFile(), "main.c") + "</location>")
                && description.contains("<location>" + new File(pjt.getParentFile(), "sub/util.c") + "</location>")
                && description.contains("<locationURI>COMMON_ROOT/drv/drv.c</locationURI>"));
        assertTrue(AppRunner.read(new File(runner.workspace, ".metadata/.plugins/org.eclipse.core.runtime/.settings/"
                                           + "org.eclipse.core.resources.prefs")).contains("pathvariable.COMMON_ROOT=" + common));

        // Runs the build app on the same workspace; Release comes from the second Config line of
        // the .pjt.
        runner.run(tmp.getRoot(), Build.APP_ID, "-ccs.projects", "legacy", "-ccs.configuration", "Release");
        assertEquals(runner.output, 0, runner.exitCode);
        assertTrue(runner.output, runner.output.contains("Building project 'legacy' (incremental build, configuration 'Release')"));
    }

    @Test public void copiesOverwritesAndMissingFiles() throws Exception
    {
        importPjt();
        // The first import linked the sources; this run copies them and replaces that project
        // through -ccs.overwrite.
        importPjt("-ccs.copyIntoWorkspace", "-ccs.createSubdirectory", "-ccs.overwrite");
        assertEquals(runner.output, 0, runner.exitCode);
        File project = new File(runner.workspace, "legacy");
        assertEquals("int util;\n", AppRunner.read(new File(project, "sub/util.c")));
        // util.c keeps its subfolder, but drv.c, which lies outside the .pjt's folder, lands at
        // the project root.
        assertTrue(new File(project, "drv.c").isFile() && !Files.isSymbolicLink(new File(project, "main.c").toPath()));
        // The sources are copied, not moved, so main.c is still beside the .pjt.
        assertTrue(new File(pjt.getParentFile(), "main.c").isFile());

        importPjt("-ccs.copyIntoWorkspace");
        assertTrue(runner.output, runner.output.contains("ERROR: A project named 'legacy' is already in the workspace."));
        assertEquals(1, runner.exitCode);

        // No file is ever written at this path.
        pjt = new File(tmp.getRoot(), "none.pjt");
        importPjt();
        assertEquals(runner.output, 1, runner.exitCode);
    }
}
