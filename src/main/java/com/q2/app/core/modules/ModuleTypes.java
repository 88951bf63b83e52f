/*
 * Keys under which MobModuleStore holds one module each.
 */
package com.q2.app.core.modules;

public enum ModuleTypes {
    PUSH,
    AUTH_INBOUND_SSO
}
