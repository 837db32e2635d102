/*
 * Describes one file-system entry by name, path, parent and directory flag.
 */
package com.prilarex.customer.data;

public class FileData {
    public String file_name;
    public String file_path;
    public String parent_file;
    public boolean isDir;

    public FileData() {

    }

    public FileData(FileData data) {
        this.file_name = data.file_name;
        this.file_path = data.file_path;
        this.parent_file = data.parent_file;
        this.isDir = data.isDir;
    }

    /**
     * Prints only file_name and isDir, and the text begins with ", ".
     */
    public String toString() {
        return ", file_name : " + file_name + ", isDir : " + isDir;
    }
}
