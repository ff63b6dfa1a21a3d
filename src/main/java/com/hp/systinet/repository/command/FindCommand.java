package com.hp.systinet.repository.command;

import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

/**
 * Find artifacts of a type that pass a filter.
 */
public class FindCommand extends BaseCommand implements Cloneable {

    /**
     * Whether artifacts of the system model are searched too.
     */
    public enum SearchSystemModel {
        /** Only types of the public model are searched. */
        NO_SYSTEM_MODEL,
        /** Types of the system model are searched too. */
        ALSO_SYSTEM_MODEL
    }

    private String sdmName;

    private ArtifactFilter filter;

    private ArtifactPartSelector artifactPartSelector;

    private boolean historical;

    private SearchSystemModel searchSystemModel = SearchSystemModel.NO_SYSTEM_MODEL;

    private Date sliceTime;

    /**
     * @param sdmName the artifact type to search
     */
    public FindCommand(String sdmName) {
        super();
        this.sdmName = sdmName;
    }

    /**
     * @param sdmName              the artifact type to search
     * @param filter               the filter, null for all artifacts of the type
     * @param artifactPartSelector the properties to load, null for the default
     */
    public FindCommand(String sdmName, ArtifactFilter filter, ArtifactPartSelector artifactPartSelector) {
        super();
        this.sdmName = sdmName;
        this.filter = filter;
        this.artifactPartSelector = artifactPartSelector;
    }

    /** Get the artifact type to search. */
    public String getSdmName() {
        return sdmName;
    }

    /** Get the filter; null means all artifacts of the type. */
    public ArtifactFilter getFilter() {
        return filter;
    }

    /** Set the filter; null means all artifacts of the type. */
    public void setFilter(ArtifactFilter filter) {
        this.filter = filter;
    }

    /** Get the properties to load. */
    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    /** Set the properties to load. */
    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }

    /** True means historical revisions are searched too, not only the current ones. */
    public boolean isHistorical() {
        return historical;
    }

    /** True means historical revisions are searched too, not only the current ones. */
    public void setHistorical(boolean historical) {
        this.historical = historical;
    }

    /** Get whether system model types are searched too. */
    public SearchSystemModel getSearchSystemModel() {
        return searchSystemModel;
    }

    /** Set whether system model types are searched too. */
    public void setSearchSystemModel(SearchSystemModel searchSystemModel) {
        this.searchSystemModel = searchSystemModel;
    }

    /** Get the time at which the artifacts are seen; null means now. */
    public Date getSliceTime() {
        return sliceTime;
    }

    /** Set the time at which the artifacts are seen; null means now. */
    public void setSliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    /**
     * Copy of this command; the filter is copied too, so that the copy can be changed freely.
     */
    @Override
    public Object clone() {

        FindCommand fc = new FindCommand(sdmName);

        fc.filter = filter == null ? null : filter.clone();
        fc.artifactPartSelector = artifactPartSelector;
        fc.historical = historical;
        fc.searchSystemModel = searchSystemModel;
        fc.sliceTime = sliceTime;
        fc.setLifecycleView(getLifecycleView());
        fc.setLifecycleRootUuid(getLifecycleRootUuid());

        return fc;
    }
}
