package com.zenvotec.crm;

public class DnGeneralPhotoUrlQueryProtocol {
}
