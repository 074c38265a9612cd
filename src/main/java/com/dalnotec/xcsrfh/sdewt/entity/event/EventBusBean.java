package com.dalnotec.xcsrfh.sdewt.entity.event;

/** EventBus message: tag names the event (e.g. 100012 note map, 10009 group id), data carries what goes with it. */
public class EventBusBean {
    public int tag;
    public Object data;
    public int position;

    public EventBusBean(int tag) { this.tag = tag; }

    public EventBusBean(int tag, Object data) {
        this.tag = tag;
        this.data = data;
    }

    public EventBusBean(int tag, Object data, int position) {
        this(tag, data);
        this.position = position;
    }

    public EventBusBean(int tag, int position, Object data) { this(tag, data, position); }

    public Object getData() { return data; }
}
