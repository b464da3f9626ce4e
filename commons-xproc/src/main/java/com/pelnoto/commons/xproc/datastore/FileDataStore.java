/*
 * Decorates another DataStore and replaces the base URI of every call with the file URI of one
 * fixed directory, so relative hrefs resolve against that directory whatever base the caller
 * passes. Every operation is forwarded unchanged apart from the base. setOriginalStore must be
 * called before any entry method, because each of them dereferences the delegate.
 */
package com.pelnoto.commons.xproc.datastore;

import com.xmlcalabash.io.DataStore;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class FileDataStore implements DataStore
{
    private final String myBase;
    private DataStore originalStore;

    public FileDataStore(File base)
    {
        // File.toURI gives a file: URI that ends in a slash when the directory exists, so relative
        // hrefs resolve inside the directory.
        this.myBase = base.toURI().toString();
    }

    public void setOriginalStore(DataStore originalStore)
    {
        this.originalStore = originalStore;

    }

    @Override
    public URI writeEntry(String href, String base, String media, DataWriter handler) throws IOException
    {
        // The incoming base is ignored here and in each method below.
        return this.originalStore.writeEntry(href, this.myBase, media, handler);
    }

    @Override
    public void readEntry(String href, String base, String accept, String overrideContentType, DataReader handler) throws IOException
    {
        this.originalStore.readEntry(href, this.myBase, accept, overrideContentType, handler);

    }

    @Override
    public void infoEntry(String href, String base, String accept, DataInfo handler) throws IOException
    {
        this.originalStore.infoEntry(href, this.myBase, accept, handler);

    }

    @Override
    public void listEachEntry(String href, String base, String accept, DataInfo handler) throws IOException
    {
        this.originalStore.listEachEntry(href, this.myBase, accept, handler);

    }

    @Override
    public URI createList(String href, String base) throws IOException
    {
        return this.originalStore.createList(href, this.myBase);
    }

    @Override
    public void deleteEntry(String href, String base) throws IOException
    {
        this.originalStore.deleteEntry(href, this.myBase);
    }
}
