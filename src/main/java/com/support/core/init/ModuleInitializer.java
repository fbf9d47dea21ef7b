package com.support.core.init;

/**
 * Created once by WAApplication.initComponents, after the config database is open. Nothing in
 * the project shows further work for it, so constructing it does nothing more.
 */
public class ModuleInitializer {
}
