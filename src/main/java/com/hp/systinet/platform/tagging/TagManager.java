/*
 * Contract for finding, creating, updating and deleting TagFamily records by id, owner, tag
 * name/type/value, or type alone.
 */
package com.hp.systinet.platform.tagging;

import com.hp.systinet.platform.domain.TagFamily;

import java.util.List;

public interface TagManager {
    public TagFamily getTagFamily(long id);

    public TagFamily getTagFamilyByOwner(String ownerId);

    public List<TagFamily> getTagFamily(String tagName, String tagType, String tagValue);

    public List<TagFamily> getTagFamilyByType(String tagType);

    public TagFamily newTagFamily(String tagName, String tagType, String ownerId);

    public TagFamily newTagFamily(String tagName, String tagType);

    public TagFamily updateTagFamily(TagFamily tagFamily);

    public void deleteTagFamily(TagFamily tagFamily);

    public void deleteTagFamily(long id);
}
