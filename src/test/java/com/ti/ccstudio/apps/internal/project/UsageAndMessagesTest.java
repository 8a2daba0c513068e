/*
 * Starts each app with one optional argument and without its required one, and expects the usage
 * text and a non-zero exit code. It also reads every public static String field of the two message
 * classes through reflection and checks that each one holds real text.
 */
package com.ti.ccstudio.apps.internal.project;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.apps.internal.util.UtilAppsMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1 and 7: the usage of each app, and the two message bundles. */
public class UsageAndMessagesTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test public void eachAppWithoutItsRequiredArgumentPrintsItsUsage() throws Exception
    {
        // In each row: the app id, two texts that the usage output must contain, the usage line of
        // the required argument and a listing entry, and at index 4 the only argument passed.
        String[][] apps = {
            { Build.APP_ID, "-ccs.projects <name1>", "-ccs.autoOpen", "-ccs.buildType", "-ccs.clean" },
            { Import.APP_ID, "-ccs.location <path>", "-ccs.autoBuild", "-ccs.renameTo", "-ccs.overwrite" },
            { LegacyImport.APP_ID, "-ccs.pjtFile <path>", "-ccs.commonRoot <pathVariableName> <path>", "-ccs.overwrite", "-ccs.definePathVariable" },
        };
        for (String[] app : apps) {
            // Only the optional argument is passed, so the run is expected to fail for lack of the
            // required one.
            AppRunner runner = new AppRunner(tmp.newFolder()).run(tmp.getRoot(), app[0], app[4]);
            assertNotEquals(app[0], 0, runner.exitCode);
            // The usage line printed for an app contains "Usage: " and that app's id.
            assertTrue(runner.output, runner.output.contains("Usage: ") && runner.output.contains(app[0]));
            assertTrue(runner.output, runner.output.contains(UtilAppsMessages.arg_validArguments));
            assertTrue(runner.output, runner.output.contains(app[1]) && runner.output.contains(app[2]));
        }
    }

    @Test public void everyMessageHasItsTextAndTheTokensLoseTheirQuotes() throws Exception
    {
        for (Class<?> messages : new Class<?>[] { ProjectAppsMessages.class, UtilAppsMessages.class }) {
            // getFields returns only public fields.
            for (Field field : messages.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && (field.getType() == String.class)) {
                    String text = (String) field.get(null);
                    assertNotNull(field.getName(), text);
                    // Rejects empty text and text that begins with "NLS missing message".
                    assertFalse(field.getName() + ": " + text, text.isEmpty() || text.startsWith("NLS missing message"));
                    // Fields whose names start with tok_ must not keep their surrounding quotes.
                    if (field.getName().startsWith("tok_")) {
                        assertFalse(field.getName() + ": " + text, text.startsWith("\"") || text.endsWith("\""));
                    }
                }
            }
        }
    }
}
