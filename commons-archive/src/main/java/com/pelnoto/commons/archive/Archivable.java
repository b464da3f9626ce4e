package com.pelnoto.commons.archive;

/**
 * Interface for archive system The unique Id of the entity object is used to compute the path where the entity files are
 * stored.
 * 
 */
public interface Archivable {

    /**
     * 
     * @return String id unique for the object the method is used to generate the archive folder path
     */
    String getArchiveId();

}
