/*
 * A keyed, labeled group of contacts that can be used as an OptionItem, where membership is
 * decided by contact id rather than object identity. addItem removes any entry with the same id
 * and then appends, so an id appears at most once and the newest entry is last. getKey and
 * getValue return the raw key and value fields through getKeyText and getValueText.
 */
package com.belvilor.ryb.d.user;

import com.belvilor.app.model.contact.ContactItem;

import lib.common.base.model.option.OptionItem;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptionGroup extends JsonArrayUtils implements OptionItem {

    private String key;

    private String value;

    /**
     * The constructors always create this list, and addItem creates it again if it is ever null.
     */
    private List<ContactItem> items;

    public OptionGroup(){
        items=new ArrayList<>();
    }

    public OptionGroup(String key){
        this();
        this.key=key;
    }

    public void setKey(String key){
        this.key=key;
    }

    @Override
    public String getKey() {
        return getKeyText();
    }

    /**
     * The list is cleared before copying, so passing this group's own list from getItems leaves
     * the group empty.
     */
    public void replaceItems(List<? extends ContactItem> groups) {
        items.clear();
        items.addAll(groups);
    }

    public void addItem(ContactItem item){
        if(items==null){
            items=new ArrayList<>();
        }
        // Removing before appending moves a re-added id to the end. For example, [A(id1), B(id2)]
        // plus a new entry with id1 becomes [B, new id1].
        removeItem(item);
        items.add(item);
    }

    public void setValue(String value){
        this.value=value;
    }

    /**
     * Matches by getId() through StringUtils.isEqual; item itself must not be null.
     */
    public boolean containsItem(ContactItem item){
        if(getItemCount()==0){
            return false;
        }

        for (ContactItem groupItem:items){
            if(StringUtils.isEqual(groupItem.getId(),item.getId())){
                return true;
            }
        }
        return false;
    }

    @Override
    public String getValue() {
        return getValueText();
    }

    public int getItemCount(){
        return CollectionUtils.size(items);
    }

    /**
     * Every entry with the same id is removed. Removal goes through the iterator so the list can
     * change during the loop.
     */
    public void removeItem(ContactItem item){

        if(getItemCount()==0){
            return;
        }

       Iterator<ContactItem> iterator=items.iterator();

        while (iterator.hasNext()){
            ContactItem contactItem=iterator.next();
            if(StringUtils.isEqual(contactItem.getId(),item.getId())){
                iterator.remove();
            }
        }

    }
    public String getKeyText(){
        return key;
    }

    public String getValueText(){
        return value;
    }


    /**
     * Returns the live list, so changes the caller makes alter the group directly.
     */
    public List<ContactItem> getItems(){
        return items;
    }

}
