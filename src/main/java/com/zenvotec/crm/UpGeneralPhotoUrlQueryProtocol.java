package com.zenvotec.crm;

public class UpGeneralPhotoUrlQueryProtocol {
}
