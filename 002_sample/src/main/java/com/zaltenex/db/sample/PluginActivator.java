/*
 * Plug-in activator for this bundle, exposing its plug-in identifier as a constant.
 */
package com.zaltenex.db.sample;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This plugin's activator
 *
 */
public class PluginActivator extends AbstractUIPlugin {
    
    public static final String PLUGIN_ID = "com.zaltenex.db.sample";
    
}
