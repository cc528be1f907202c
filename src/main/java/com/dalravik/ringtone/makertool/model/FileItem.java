/*
 * Holds one entry of the file browser: a name, a full path, a label and whether it is a directory;
 * setters return the same object so an entry can be built in one chained expression.
 */
package com.dalravik.ringtone.makertool.model;

public class FileItem {
    private String name;
    private String path;
    private String label;
    /**
     * BrowseActivity opens entries with this flag set inside the browser and sends the rest to the
     * editor.
     */
    private boolean directory;

    public FileItem setDirectory(boolean directory) {
        this.directory = directory;
        return this;
    }

    public FileItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public FileItem setPath(String path) {
        this.path = path;
        return this;
    }

    public FileItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDirectory() {
        return directory;
    }
}
