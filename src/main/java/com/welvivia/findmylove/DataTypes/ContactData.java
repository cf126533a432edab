/*
 * Contact name and number, with a selection flag that starts false and a last-modified time.
 */
package com.welvivia.findmylove.DataTypes;

public class ContactData
{
    public String name;
    public String no;
    public boolean selected = false;
    public long lastModified;
}
