/*
 * Holds an int image value, a title and a description, all set together by the package-private
 * constructor.
 */
package com.example.reggie.lakportservices;

public class list_Item {
    int list_image;
    String title,description;
    list_Item(int list_image,String title,String description)
    {
        this.list_image = list_image;
        this.title = title;
        this.description = description;
    }
}
