/*
 * Holds the localized texts for the utility command-line applications as public static String
 * fields, which NLS fills from a message bundle when the class loads. The static initializer
 * assigns all fields by name from the bundle. It then runs most of the tok_ tokens through
 * unquote, which trims them and removes one pair of surrounding quotes. The unquote helper matches
 * the one in ProjectAppsMessages, but this class has its own bundle and field set.
 */
package com.ti.ccstudio.apps.internal.util;

import org.eclipse.osgi.util.NLS;

/**
 * Loads the localized message strings for the utility applications
 */
@SuppressWarnings("nls")
public class UtilAppsMessages extends NLS {
    /*
     * ------------------------------------------------------------------------------------------------*
     * Constant(s)
     * ------------------------------------------------------------------------------------------------*
     */
    private static final String BUNDLE_NAME = "com.ti.ccstudio.apps.internal.util.messages"; //$NON-NLS-1$

    /** Quote character stripped from the ends of the command-line tokens */
    private static final String QUOTE = "\""; //$NON-NLS-1$
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Target configuration creation argument(s) and message(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String createTargetConfiguration_arg_device;
    /**
     * Each field receives the bundle entry whose key is exactly its name, so keys and field names
     * must change together.
     */
    public static String createTargetConfiguration_arg_connection; 
    public static String createTargetConfiguration_arg_saveAs;

    public static String createTargetConfiguration_msg_device; 
    public static String createTargetConfiguration_msg_connection;
    public static String createTargetConfiguration_msg_creatingFile;
    public static String createTargetConfiguration_msg_deviceNotFound; 
    public static String createTargetConfiguration_msg_deviceNotValid; 
    public static String createTargetConfiguration_msg_connectionNotFound; 
    public static String createTargetConfiguration_msg_connectionMustBeSupplied; 
    public static String createTargetConfiguration_msg_fileExists; 
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic application argument(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String arg_product;
    public static String arg_preferences;

    public static String arg_devices;
    public static String arg_devicesGroupByFamily;
    public static String arg_devicesFilterByFamily;
    public static String arg_devicesFilterByVariant;
    public static String arg_devicesFilterByDeviceId;
    public static String arg_devicesShowBasicDetails;
    public static String arg_deviceDetails;
    
    public static String arg_projects;
    public static String arg_projectsShowBuildOptions;
    public static String arg_projectsExternalResources;

    public static String arg_validArguments;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic message(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String msg_projectClosed;
    public static String msg_projectNotFound;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic label(s)
     * ------------------------------------------------------------------------------------------------*
     */
    public static String lbl_productLocation;
    public static String lbl_codeGenerationTools;
    public static String lbl_resourcePathVariables;
    public static String lbl_globalBuildVariables;
    public static String lbl_project;
    public static String lbl_configuration;
    public static String lbl_references;
    public static String lbl_settings;
    public static String lbl_resources;
    public static String lbl_externalFileDependencies;
    public static String lbl_copiedResources;
    public static String lbl_linkedResources;
    public static String lbl_buildFlags;

    /*
     * ------------------------------------------------------------------------------------------------*
     * Generic tokens
     * ------------------------------------------------------------------------------------------------*
     */
    public static String tok_buildArtifact;
    public static String tok_outputType;
    public static String tok_device;
    public static String tok_variant;
    public static String tok_endianness;
    public static String tok_toolVersion;
    public static String tok_outputFormat;
    public static String tok_cmdFile;
    public static String tok_rtsLibrary;
    
    public static String tok_references;
    
    public static String tok_preBuildStep;
    public static String tok_postBuildStep;

    public static String tok_buildVariables;
    public static String tok_buildSettings;
    public static String tok_command;
    public static String tok_pattern;
    public static String tok_flags;

    public static String tok_stringType;
    public static String tok_fileType;
    public static String tok_dirType;
    
    /**
     * tok_none and tok_unresolved are not passed to unquote in the static block. Unlike the other
     * tok_ fields, they keep any quotes and surrounding whitespace present in the bundle.
     */
    public static String tok_none;
    public static String tok_unresolved;
    
    /*
     * ------------------------------------------------------------------------------------------------*
     * Static initialization
     * ------------------------------------------------------------------------------------------------*
     */
    static {
        // Runs first so the tok_ fields hold their bundle text before unquote reads them; before
        // this call they are null.
        initializeMessages(BUNDLE_NAME, UtilAppsMessages.class);

        // Clean up the command-line tokens
        tok_buildArtifact       = unquote(tok_buildArtifact);
        tok_outputType          = unquote(tok_outputType);
        tok_device              = unquote(tok_device);
        tok_variant             = unquote(tok_variant);
        tok_endianness          = unquote(tok_endianness);
        tok_toolVersion         = unquote(tok_toolVersion);
        tok_outputFormat        = unquote(tok_outputFormat);
        tok_cmdFile             = unquote(tok_cmdFile);
        tok_rtsLibrary          = unquote(tok_rtsLibrary);
        
        tok_references          = unquote(tok_references);
        
        tok_preBuildStep        = unquote(tok_preBuildStep);
        tok_postBuildStep       = unquote(tok_postBuildStep);
        
        tok_buildVariables      = unquote(tok_buildVariables);
        tok_buildSettings       = unquote(tok_buildSettings);
        tok_command             = unquote(tok_command);
        tok_pattern             = unquote(tok_pattern);
        tok_flags               = unquote(tok_flags);

        tok_stringType          = unquote(tok_stringType);
        tok_fileType            = unquote(tok_fileType);
        tok_dirType             = unquote(tok_dirType);
    }

    /** Remove surrounding quotes */
    private static String unquote(String s) {
        // Null is returned as is, so a null field passes through the static block without an
        // exception.
        if (s == null) {
            return null;
        }
        
        // Trims before the quote test, so '  "abc"  ' becomes 'abc', and an unquoted '  abc  '
        // still comes back as 'abc'.
        s = s.trim();
        // Strips quotes only when the trimmed text both starts and ends with one. '"abc' is
        // returned as '"abc', and text inside the quotes, including its spaces, is kept.
        if (s.startsWith(QUOTE) && s.endsWith(QUOTE)) {
            // Removes one character from each end, so '""x""' keeps one inner pair as '"x"', and
            // '""' becomes the empty string.
            s = s.substring(1, s.length() - 1);
        }
        
        return s;
    }

}
