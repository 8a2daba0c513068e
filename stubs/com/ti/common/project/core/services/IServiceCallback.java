/*
 * STAND-IN: replaces the IDE's project service callback, which cannot be had here. The services in
 * stubs/ report what they do and what fails through it.
 */
package com.ti.common.project.core.services;

import org.eclipse.core.runtime.IStatus;

/**
 * Receives the messages, warnings and errors that a project service reports while it works.
 */
public interface IServiceCallback
{
    void report(IStatus status);
}
