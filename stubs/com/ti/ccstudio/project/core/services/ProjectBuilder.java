/*
 * STAND-IN: replaces the IDE's project build service, which cannot be had here. It runs the Eclipse
 * build of each project (whatever builders its .project names); the device toolchains behind a real
 * build are not rebuilt.
 */
package com.ti.ccstudio.project.core.services;

import com.ti.common.project.core.services.IServiceCallback;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.resources.IBuildConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class ProjectBuilder
{
    public static final ProjectBuilder INSTANCE = new ProjectBuilder();

    public enum BuildType
    {
        INCREMENTAL(IncrementalProjectBuilder.INCREMENTAL_BUILD),
        FULL(IncrementalProjectBuilder.FULL_BUILD),
        CLEAN(IncrementalProjectBuilder.CLEAN_BUILD);

        private final int kind;

        BuildType(int kind)
        {
            this.kind = kind;
        }
    }


    /** The projects to build, in order, and how. */
    public static class ProjectBuildCommand
    {
        private final Set<IProject> projects;
        /** The build configuration to build; null for each project's active one. */
        public String               configurationName;
        public BuildType            buildType = BuildType.INCREMENTAL;

        public ProjectBuildCommand(Set<IProject> projects)
        {
            this.projects = projects;
        }

        public ProjectBuildCommand(IProject project)
        {
            this(Collections.singleton(project));
        }
    }


    /**
     * Builds each project of the command in turn; a project that cannot be built is reported as
     * an error and the rest are still built.
     */
    public void buildProjects(ProjectBuildCommand cmd, IServiceCallback callback) throws CoreException
    {
        for (IProject project : cmd.projects) {
            if (!project.isOpen()) {
                callback.report(Status.error(NLS.bind("Project ''{0}'' is closed and cannot be built.", project.getName()))); //$NON-NLS-1$
                continue;
            }

            IBuildConfiguration config = project.getActiveBuildConfig();
            if (cmd.configurationName != null) {
                if (!project.hasBuildConfig(cmd.configurationName)) {
                    callback.report(Status.error(NLS.bind("Project ''{0}'' has no build configuration ''{1}''.", //$NON-NLS-1$
                                                          project.getName(), cmd.configurationName)));
                    continue;
                }
                config = project.getBuildConfig(cmd.configurationName);
            }

            callback.report(Status.info(NLS.bind("Building project ''{0}'' ({1} build, configuration ''{2}'')", //$NON-NLS-1$
                                                 new Object[] { project.getName(), cmd.buildType.name().toLowerCase(), config.getName() })));
            try {
                project.build(config, cmd.buildType.kind, new NullProgressMonitor());
            } catch (CoreException ce) {
                callback.report(Status.error(NLS.bind("Build of project ''{0}'' failed: {1}", //$NON-NLS-1$
                                                      project.getName(), ce.getStatus().getMessage())));
            }
        }
    }
}
