package com.solrerel.voice.entity;

/**
 * An entry of a ContactGroupBean. Nothing reads or fills one yet, so it has no members.
 */
public class ContactBean {
}
