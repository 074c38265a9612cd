package com.dalnotec.xcsrfh.sdewt.entity.event;

/** EventBus message: tag names the event (e.g. 100012 note map, 10009 group id), object1 carries its data. */
public class EventBusBean {
    public int tag;
    public Object object1;
    public int position;

    public EventBusBean(int tag) { this.tag = tag; }

    public EventBusBean(int tag, Object object1) {
        this.tag = tag;
        this.object1 = object1;
    }

    public EventBusBean(int tag, Object object1, int position) {
        this(tag, object1);
        this.position = position;
    }

    public EventBusBean(int tag, int position, Object object1) { this(tag, object1, position); }

    public Object getObject1() { return object1; }
}
