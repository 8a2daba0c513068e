/*
 * STAND-IN: replaces the IDE's reader of legacy .pjt project files, which cannot be had here. A .pjt
 * file is text: [Section] headers and Key=value lines, values often in quotes.
 */
package com.ti.ccstudio.project.core.internal.legacy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class PJTFileParser
{
    private static final String SECTION__PROJECT_SETTINGS = "Project Settings"; //$NON-NLS-1$
    private static final String SECTION__SOURCE_FILES = "Source Files"; //$NON-NLS-1$
    private static final String KEY__PROJECT_NAME = "ProjectName"; //$NON-NLS-1$
    private static final String KEY__CONFIG = "Config"; //$NON-NLS-1$
    private static final String KEY__SOURCE = "Source"; //$NON-NLS-1$

    private String             projectName;
    private final List<String> configurations = new ArrayList<>();
    private final List<String> sourceFiles = new ArrayList<>();


    /**
     * Reads only as far as the project name; an unreadable file gives a parser without a name.
     */
    public static PJTFileParser partialParse(File pjtFile)
    {
        try {
            return read(pjtFile, true);
        } catch (IOException e) {
            return new PJTFileParser();
        }
    }


    public static PJTFileParser parse(File pjtFile) throws IOException
    {
        return read(pjtFile, false);
    }


    private static PJTFileParser read(File pjtFile, boolean partial) throws IOException
    {
        PJTFileParser pjt = new PJTFileParser();
        try (BufferedReader reader = Files.newBufferedReader(pjtFile.toPath(), StandardCharsets.ISO_8859_1)) {
            String section = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int equals = line.indexOf('=');
                if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
                    section = line.substring(1, line.length() - 1).trim();
                } else if (equals > 0) {
                    String key = line.substring(0, equals).trim();
                    String value = unquote(line.substring(equals + 1).trim());
                    if (SECTION__PROJECT_SETTINGS.equals(section) && KEY__PROJECT_NAME.equals(key)) {
                        pjt.projectName = value;
                        if (partial) {
                            break;
                        }
                    } else if (SECTION__PROJECT_SETTINGS.equals(section) && KEY__CONFIG.equals(key)) {
                        pjt.configurations.add(value);
                    } else if (SECTION__SOURCE_FILES.equals(section) && KEY__SOURCE.equals(key)) {
                        pjt.sourceFiles.add(value);
                    }
                }
            }
        }
        return pjt;
    }


    private static String unquote(String value)
    {
        if ((value.length() >= 2) && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
            return value.substring(1, value.length() - 1);
        }
        return value;
    }


    public String getProjectName()
    {
        return projectName;
    }


    /** The names of the Config= entries of [Project Settings], in order. */
    public List<String> getConfigurations()
    {
        return configurations;
    }


    /** The Source= entries of [Source Files], as written: relative to the .pjt file's folder, or absolute. */
    public List<String> getSourceFiles()
    {
        return sourceFiles;
    }
}
