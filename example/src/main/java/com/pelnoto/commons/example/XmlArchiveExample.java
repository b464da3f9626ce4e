package com.pelnoto.commons.example;

import com.pelnoto.commons.archive.Archivable;
import com.pelnoto.commons.archive.filesystem.FileSystemArchiveService;
import com.pelnoto.commons.exceptions.AbstractException;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;
import com.pelnoto.commons.xml.validation.XmlValidator;
import com.pelnoto.commons.xml.validation.XmlWellFormednessChecker;
import com.pelnoto.commons.xpath.validation.XPathValidationUtils;

import java.io.File;

/**
 * Checks an XML file, validates it against the schema it names, looks for an XPath target in it and
 * archives it in a folder, under the file's name without its extension.
 */
public class XmlArchiveExample {

    public static void main(String[] args) {
        if (args.length != 3) {
            System.err.println("Usage: XmlArchiveExample <xml file> <archive folder> <xpath>");
            System.exit(2);
        }
        final File xmlFile = new File(args[0]);
        final File archiveRoot = new File(args[1]);
        final String xpath = args[2];
        try {
            XmlWellFormednessChecker.checkXmlIsWellFormed(xmlFile);
            System.out.println("Well-formed: " + xmlFile);
            // A schema named by a relative path is looked for beside the file.
            XmlValidator.of(xmlFile).withSchemaFolder(xmlFile.getAbsoluteFile().getParentFile()).validate();
            System.out.println("Valid against the schema it names");
            System.out.println("XPath " + xpath + " has a target: "
                    + XPathValidationUtils.xpathHasATarget(InputSourceBuilder.newInputSource(xmlFile), xpath));

            final String id = xmlFile.getName().replaceFirst("\\.[^.]*$", "");
            final Archivable archivable = () -> id;
            final FileSystemArchiveService<Archivable> archive = new FileSystemArchiveService<>() {
                @Override
                public String getArchiveRootPath() {
                    return archiveRoot.getAbsolutePath();
                }
            };
            archive.storeInArchive(archivable, xmlFile);
            System.out.println("Archived under id " + id + ": " + archive.listFilesInArchive(archivable));
        } catch (AbstractException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
