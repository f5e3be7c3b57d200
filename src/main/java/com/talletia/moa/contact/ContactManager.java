/*
 * Holds contact state shared across screens through one lazily created instance. It caches the
 * child list of each department under its department key, and holds the contact last picked from a
 * search, in both its ContactsFriendsModel and Xml_employee forms, so that another screen can read
 * the selection.
 */
package com.talletia.moa.contact;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.model.contacts.Xml_employee;

import java.util.HashMap;
import java.util.List;

public class ContactManager {

    private ContactManager() {

    }

    private static ContactManager manager;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static ContactManager getInstance() {
        if (manager == null) {
            manager = new ContactManager();
        }
        return manager;
    }
    
    
    /**
     * Keyed by department number; stored lists are kept by reference, and no shown code ever
     * removes an entry.
     */
    private HashMap<String , List<ContactInfo>> contacts = new HashMap<String, List<ContactInfo>>();
   
    public void putContacts(String key ,List<ContactInfo> contactInfos){
        contacts.put(key, contactInfos);
    }
    
    public List<ContactInfo> getContacts(String key) {
        return contacts.get(key);
    }
    
    /**
     * Starts as an empty model, so the getter returns a non-null value even before any selection.
     */
    private ContactsFriendsModel selectContact = new ContactsFriendsModel();
    
    public void setSelectContact (ContactsFriendsModel info) {
        selectContact = info;
    }
    
    public ContactsFriendsModel getSelectContact () {
        return selectContact;
    }
    
    private Xml_employee selectEm = new Xml_employee();
    
    public void setSelectEm(Xml_employee st) {
        selectEm = st;
    }
    
    public Xml_employee getSelectEm() {
        return selectEm;
    }
    
}
