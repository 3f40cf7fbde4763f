/*
 * Carries an int event type and an untyped payload, both set only in the constructor, from
 * ModulesManager.handleModuleEvent to every registered Module, which must cast the payload itself.
 */
package com.solvetec.froadsqbk.base.libs.managers;

/***
 * Module事件
 */
public final class ModuleEvent {

    /** 事件类型 */
    private int eventType;
    /** 事件携带的数据 */
    private Object payload;

    public ModuleEvent(int eventType, Object payload) {
        this.eventType = eventType;
        this.payload = payload;
    }

    public final int getEventType() {
        return eventType;
    }

    public final Object getPayload() {
        return payload;
    }
}
