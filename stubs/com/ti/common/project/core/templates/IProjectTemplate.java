/*
 * STAND-IN: replaces the IDE's project template type, which cannot be had here; only its FileData,
 * the record of one file copied into a project, is used.
 */
package com.ti.common.project.core.templates;

import java.io.File;

import org.eclipse.core.resources.IResource;

public interface IProjectTemplate
{
    /** A file copied into a project: where it went, and where it came from. */
    class FileData
    {
        public IResource targetResource;
        public File      originalFile;

        public FileData(IResource targetResource, File originalFile)
        {
            this.targetResource = targetResource;
            this.originalFile = originalFile;
        }
    }
}
