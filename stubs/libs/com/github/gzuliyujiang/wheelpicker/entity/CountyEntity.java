// Stand-in for AndroidPicker's CountyEntity, written for this project.
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity extends AddressEntity {
}
