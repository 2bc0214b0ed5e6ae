/*
 * Polled by Manager before starting a task; one active inhibitor blocks it.
 */
package com.dalralix.zombiesrun2.engine.base;

public interface Inhibitor
{
    public boolean isInhibiting();
    public String getName();
}
