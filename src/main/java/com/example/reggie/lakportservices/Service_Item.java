package com.example.reggie.lakportservices;

/**
 * Pairs one service's icon resource id with its display name for ImageAdapter's grid cells.
 */
public class Service_Item {
    String Service_name;
    int ImageId;

    Service_Item(int ImageId, String Service_name) {
        this.ImageId = ImageId;
        this.Service_name = Service_name;
    }
}
