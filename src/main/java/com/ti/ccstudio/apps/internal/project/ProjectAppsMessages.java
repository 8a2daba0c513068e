/*
 * Holds the localized texts for the project command-line applications as public static String
 * fields, filled from a message bundle when the class is first loaded. The static initializer
 * first lets NLS assign each field the bundle value whose key equals the field name. It then
 * strips surrounding quotes from the three tok_ command-line tokens through unquote. Other classes
 * read the fields directly, as LegacyImport does for its argument descriptions and its starting
 * message, some of them as NLS.bind patterns.
 */
package com.ti.ccstudio.apps.internal.project;

import org.eclipse.osgi.util.NLS;

/**
 * Loads the localized message strings for the project applications
 */
@SuppressWarnings("nls")
public class ProjectAppsMessages extends NLS {
    /*
     * ------------------------------------------------------------------------------------------------*
     * Constant(s)
     * ------------------------------------------------------------------------------------------------*
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.project.messages"; //$NON-NLS-1$

    /** Quote character stripped from the ends of the command-line tokens */
    private static final String QUOTE = "\""; //$NON-NLS-1$
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String arg_definePathVariable;
    /**
     * arg_definePathVariable, arg_copyIntoWorkspace and arg_overwrite are shared descriptions,
     * which LegacyImport prefixes with a tab in its argument listing.
     */
    public static String arg_copyIntoWorkspace;
    public static String arg_overwrite;
    public static String arg_autoBuild;
    public static String arg_deprecated;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic message(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String msg_resourceExists;
    public static String msg_fileExists;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic label(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String lbl_tool;
    public static String lbl_deviceFamily;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Command-line token(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String tok_string;
    /**
     * tok_string, tok_bool and tok_enum are the only fields of this class passed through unquote.
     * A quoted bundle value for them therefore reaches callers without its quotes, while every
     * other field keeps its text as loaded.
     */
    public static String tok_bool;
    public static String tok_enum;

    
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Project creation application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String create_arg_projectSpec;
    /**
     * Like every field here, this group is assigned only by the static initializer. Each field is
     * matched to its bundle entry by exact name, so renaming a field requires renaming its key as
     * well.
     */
    public static String create_arg_name;
    public static String create_arg_location;
    public static String create_arg_outputType;
    public static String create_arg_device;
    public static String create_arg_endianness;
    public static String create_arg_cgtVersion;
    public static String create_arg_outputFormat;
    public static String create_arg_cmd;
    public static String create_arg_rts;
    public static String create_arg_configurations;
    public static String create_arg_defaultConfiguration;
    public static String create_arg_references;

    public static String create_arg_artifactName;
    public static String create_arg_artifactExtension;
    public static String create_arg_listBuildOptions;
    public static String create_arg_setCompilerOptions;
    public static String create_arg_setLinkerOptions;
    public static String create_arg_setHexOptions;
    public static String create_arg_enableHexTool;
    public static String create_arg_setPreBuildStep;
    public static String create_arg_setPostBuildStep;
    public static String create_arg_copyFile;
    public static String create_arg_linkFile;
    public static String create_arg_definePathVariable;
    public static String create_arg_defineBuildVariable;

    public static String create_arg_autoGenerateMakefiles;
    public static String create_arg_buildLocation;
    public static String create_arg_buildCommand;
    public static String create_arg_buildCommandFlags;
    public static String create_arg_buildTarget;
    public static String create_arg_cleanTarget;

    public static String create_arg_template;
    public static String create_arg_overwrite;

    public static String create_arg_kind;
    public static String create_arg_listBuildOptionIDs;
    public static String create_arg_setBuildOption;
    public static String create_arg_ignoreDefaultDeviceSettings;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Project creation message(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String create_msg_projectCreationStart;
    public static String create_msg_listBuildOptions_start;
    public static String create_msg_listBuildOptionIDs_start;

    public static String create_msg_badEndiannessType;
    public static String create_msg_badToolVersion;
    public static String create_msg_badTemplateId;
    public static String create_msg_badDevice;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Standard project creation application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String stdcreate_msg_deprecated;
    public static String stdcreate_arg_buildLocation;
    public static String stdcreate_arg_buildCommand;
    public static String stdcreate_arg_buildCommandFlags;
    public static String stdcreate_arg_makefileName;
    public static String stdcreate_arg_buildTarget;
    public static String stdcreate_arg_cleanTarget;
    public static String stdcreate_arg_copyFile;
    public static String stdcreate_arg_linkFile;
    public static String stdcreate_arg_definePathVariable;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Project import application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String import_arg_location;
    public static String import_arg_autoImportReferencedProjects;
    public static String import_arg_referencedProjectSearchDirectory;
    public static String import_arg_captureCopiedFileOrigins;
    public static String import_arg_renameTo;
    public static String import_msg_starting;
    public static String import_msg_badLocation;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Legacy project import application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String legacyImport_arg_pjtFile;
    public static String legacyImport_arg_commonRoot;
    /**
     * LegacyImport uses this text as an NLS.bind pattern whose argument {0} is the
     * copyIntoWorkspace switch name.
     */
    public static String legacyImport_arg_createSubdirectory;
    /**
     * LegacyImport.start binds this with the .pjt path as argument {0} to form its banner line.
     */
    public static String legacyImport_msg_starting;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Project build application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String build_arg_configuration;
    public static String build_arg_projects;
    public static String build_arg_workspace;
    public static String build_arg_buildType;
    public static String build_arg_autoOpen;

    public static String build_msg_starting;
    public static String build_msg_preprocessing;
    public static String build_msg_building;
    public static String build_msg_done;
    public static String build_msg_projectNotFound;
    public static String build_note_projectNotFound;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Static initialization
     * ------------------------------------------------------------------------------------------------*
     */
    static {
        // Must run before the unquote calls below, since those fields hold no bundle text until
        // initializeMessages assigns them.
        initializeMessages(BUNDLE_NAME, ProjectAppsMessages.class);

        // Clean up the command-line tokens
        tok_string  = unquote(tok_string);
        tok_bool    = unquote(tok_bool);
        tok_enum    = unquote(tok_enum);
    }

    /** Remove surrounding quotes */
    private static String unquote(String s) {
        // A null argument is returned as is, so the calls in the static block never dereference
        // null.
        if (s == null) {
            return null;
        }
        
        // Trimming first lets quotes that are preceded or followed by whitespace still be found.
        // Unquoted text is trimmed too, so '  abc  ' becomes 'abc'.
        s = s.trim();
        // Both ends must be quotes. ' "a b" ' becomes 'a b', while ' "x ' only loses its outer
        // whitespace and becomes '"x'. Whitespace inside the quotes survives, so '" x "' becomes '
        // x '.
        if (s.startsWith(QUOTE) && s.endsWith(QUOTE)) {
            // Drops exactly one character from each end, so only one pair of quotes is removed:
            // '""a""' yields '"a"', and '""' yields the empty string.
            s = s.substring(1, s.length() - 1);
        }
        
        return s;
    }
}
