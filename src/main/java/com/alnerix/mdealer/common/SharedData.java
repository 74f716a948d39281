/*
 * A process-wide singleton through which screens pass state to each other in public mutable
 * fields, with no copying and no locking beyond the creation in getInstance. Values live as long
 * as the process, so a field set by one screen stays visible to every later one until overwritten.
 * MainActivity's savedBack is one such flag.
 */
package com.alnerix.mdealer.common;

import com.alnerix.mdealer.BO.Commission;
import com.alnerix.mdealer.BO.Cus;
import com.alnerix.mdealer.BO.CusImage;
import com.alnerix.mdealer.BO.CustomerProfile;
import com.alnerix.mdealer.BO.Image;
import com.alnerix.mdealer.BO.RegisterSubBean;
import com.alnerix.mdealer.BO.UpdateSubBean;
import com.alnerix.mdealer.utils.camera.CameraView;

import java.util.ArrayList;
import java.util.List;

public class SharedData {
    private static SharedData instance;

    public String ownerType = "";
    public String serial = "";
    public String isdn = "";
    public String cusIsdn = "";
    public String errrorSscanSerialMessaage = "";
    public String totalSub = "";
    public String totalCommission = "";
    public int position;
    public int isGoNextStep;
    public int register_saveBack;
    public int update_saveBack;
    public boolean savedBack;
    public Cus customerInfo;
    public CustomerProfile customerProfile;
    public ArrayList<Image> imageItems;
    public List<CusImage> reportSearchData;
    public List<Commission> reportSearchDataCommission;
    public List<RegisterSubBean> subInfoRegister;
    public List<UpdateSubBean> subInfoUpdate;
    public List<String> tempSerialListScan = new ArrayList<>();
    public CameraView[] cameraViews = new CameraView[5];

    /**
     * Synchronized so that two threads calling it at first use cannot create two instances.
     */
    public static synchronized SharedData getInstance() {
        if (instance == null) {
            instance = new SharedData();
        }
        return instance;
    }
}
