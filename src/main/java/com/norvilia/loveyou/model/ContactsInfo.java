/*
 * Serializable contact record holding a phone number, a name, its pinyin spelling and a country
 * area code; toString prints phone, name and pingyin.
 */
package com.norvilia.loveyou.model;

public class ContactsInfo extends GsonBean {
    public String phone;
    public String name;
    public String pingyin;
    public String country;      //国家区域码

    @Override
    public String toString() {
        return "ContactsInfo{" +
                "phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", pingyin='" + pingyin + '\'' +
                '}';
    }
}
