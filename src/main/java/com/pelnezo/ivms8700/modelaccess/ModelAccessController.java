/*
 * Turns the server's module permission JSON into two lists: the tiles shown on the work desk and
 * the models shown on the message screen. analystWorkshopModelInfo is the single entry point. It
 * clears all three lists, parses the JSON into modelList, then filters each model by subsystem
 * code and platform version. Chain and park models are expanded per function code, and the rest
 * map to one tile each through ModelAccessConstant's enums. Results live in one process-wide
 * instance and are read back through getters that hand out the live lists, which the next parse
 * clears in place.
 */
package com.pelnezo.ivms8700.modelaccess;

import android.app.Activity;
import android.text.TextUtils;

import com.framework.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnezo.ivms8700.constant.Constants;
import com.pelnezo.ivms8700.map.MapRootDetailActivity;
import com.pelnezo.ivms8700.map.MapStaticRootActivity;
import com.pelnezo.ivms8700.modelaccess.bean.Model;
import com.pelnezo.ivms8700.modelaccess.bean.WorkshopModelInfo;
import com.pelnezo.ivms8700.util.JSONUtil;
import com.pelnezo.ivms8700.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class ModelAccessController {

    /**
     * Cached reference to the holder's instance; getIns fills it on the first call.
     */
    private static ModelAccessController instance = null;

    // TAG
    private static final String TAG = ModelAccessController.class.getSimpleName();
    // 登录的平台
    private int curLoginPaltformId;
    // 工作桌面上的模块集合
    private ArrayList<WorkshopModelInfo> workshopModelList = new ArrayList<>();
    // 消息界面上的模块集合
    private List<Model> messageModelList = new ArrayList<>();
    // 总的功能模块
    private List<Model> modelList = new ArrayList<>();


    private ModelAccessController() {
    }

    /**
     * The holder class is initialised only on first access, so the single controller is created
     * lazily and every caller shares its lists.
     */
    public static ModelAccessController getIns() {
        if (instance == null) {
            instance = ModelAccessControlFactory.modelCtrl;
        }
        return instance;
    }

    /**
     * Empties the lists in place rather than replacing them, so references previously returned by
     * the getters are emptied too; the null checks cover a list set to null through
     * setWorkshopModelList.
     */
    private void initData() {
        if (null != modelList) {
            modelList.clear();
        } else {
            modelList = new ArrayList<>();
        }

        if (null != messageModelList) {
            messageModelList.clear();
        } else {
            messageModelList = new ArrayList<>();
        }

        if (null != workshopModelList) {
            workshopModelList.clear();
        } else {
            workshopModelList = new ArrayList<>();
        }
    }

    /**
     * Example with platform version 2.3 and subsystem codes 1, 4, 7, 5: the message list gets all
     * four. The work desk gets a video tile, skips 4 (elevator) and 7 (alarm below 2.4), and code
     * 5 expands into one chain tile per recognised function code.
     */
    public void analystWorkshopModelInfo(int platformId, String modelIdStr) {
        initData();

        // Must run after initData; if the JSON is malformed the error is only logged and modelList
        // stays empty, so both outputs stay empty.
        generatePlatformIdList(modelIdStr);
        // Only stored for getCurLoginPaltformId; nothing in the parsing below reads it.
        curLoginPaltformId = platformId;

        int modelSize = modelList.size();
        if (modelSize > 0) {
            // 消息界面 数据查找
            analystMsgModelList(modelList);

            for (int i = 0; i < modelList.size(); i++) {
                Model model = modelList.get(i);
                int subCode = model.getSubSystemCode();
                // 电梯、巡更、VIS不在列表中显示
                if (subCode == ModelAccessConstant.MODEL_ELEVATOR) {
                    continue;
                }
                if (subCode == ModelAccessConstant.MODEL_PATROL) {
                    continue;
                }

                if (subCode == ModelAccessConstant.MODEL_VIS) {
                    continue;
                }
                // 平台版本低于2.4时不显示报警模块
                if (Constants.getPlatformVersion() < 2.4 && subCode == ModelAccessConstant.MODEL_ALARM) {
                    continue;
                }
                // 连锁、停车场模块
                if (subCode == ModelAccessConstant.MODEL_CHAIN || subCode == ModelAccessConstant.MODEL_PARK) {

                    // Chain and park models carry a comma-separated function code that may yield
                    // several tiles or none.
                    analystSubSystem(model);
                } else {
                    // 基础模块解析
                    analystBaseSystem(model);
                }
            }

        }

    }

    /**
     * 消息界面上 模块集合数据查找
     */
    private void analystMsgModelList(List<Model> list) {
        if (list != null && list.size() > 0) {

            int size = list.size();
            for (int i = 0; i < size; i++) {
                Model model = modelList.get(i);
                int subCode = model.getSubSystemCode();

                // Visitor and park models are left off the message screen. Chain models are kept
                // only below version 2.5, and all other codes are kept in server order.
                if (subCode != ModelAccessConstant.MODEL_VISITOR && subCode != ModelAccessConstant.MODEL_PARK) {

                    // 2.5及以上连锁模块不显示在消息界面上
                    if (Constants.getPlatformVersion() >= 2.5 && subCode == ModelAccessConstant.MODEL_CHAIN) {
                        continue;
                    }

                    messageModelList.add(model);
                }
            }
        }
    }


    /**
     * 基础模块解析,如视频，监控 门禁 访客。。。
     */
    private void analystBaseSystem(Model model) {
        if (model == null) {
            return;
        }

        ModelAccessConstant.BaseModel baseModel = null;
        int subCode = model.getSubSystemCode();

        // Codes not listed here leave baseModel null, and the method then adds no tile.
        switch (subCode) {
            case ModelAccessConstant.MODEL_VIDEO:
                baseModel = ModelAccessConstant.BaseModel.MODEL_VIDEO;
                break;
            case ModelAccessConstant.MODEL_DOOR:
                baseModel = ModelAccessConstant.BaseModel.MODEL_DOOR;
                break;
            case ModelAccessConstant.MODEL_VISITOR:
                baseModel = ModelAccessConstant.BaseModel.MODEL_VISITOR;
                break;
            case ModelAccessConstant.MODEL_ALARM:
                baseModel = ModelAccessConstant.BaseModel.MODEL_ALARM;
                break;
            case ModelAccessConstant.MODEL_MAP:
                baseModel = ModelAccessConstant.BaseModel.MODEL_MAP;
                break;
            case ModelAccessConstant.MODEL_ELEVATOR:
                baseModel = ModelAccessConstant.BaseModel.MODEL_ELEVATOR;
                break;
            default:
                break;
        }

        if (baseModel == null) {
            return;
        }

        // Refreshed on every parse because the enum's initial value was fixed at class
        // initialisation, and the flag may have changed since then.
        if (baseModel == ModelAccessConstant.BaseModel.MODEL_VIDEO) {
            baseModel.activity = ModelAccessConstant.getVideoActivity();
        }

        // 根据地图模块码值判断进入 地图类型
        if (baseModel == ModelAccessConstant.BaseModel.MODEL_MAP) {
            // Writes into the shared enum constant, so every later reader of
            // BaseModel.MODEL_MAP.activity sees the map choice of the latest parse.
            baseModel.activity = getMapActivity(model);
        }

        WorkshopModelInfo workshopModelInfo = new WorkshopModelInfo();
        // Each base model adds one tile identified by its subsystem code; a code repeated in the
        // server list yields repeated tiles.
        workshopModelInfo.setAccessable(true);
        workshopModelInfo.setId(subCode);
        workshopModelInfo.setImgResId(baseModel.drawableId);
        workshopModelInfo.setName(baseModel.nameId);
        workshopModelInfo.setTargetActivity(baseModel.activity);

        workshopModelList.add(workshopModelInfo);
    }

    /**
     * 根据码值判断
     */
    private Class<? extends Activity> getMapActivity(Model model) {
        Class<MapRootDetailActivity> gis = MapRootDetailActivity.class;
        Class<MapStaticRootActivity> vector = MapStaticRootActivity.class;

        // Defaults to the GIS map. Only a function code equal to "2" switches to the static map,
        // so a null model, a null or empty code, or a value like "1,2" opens
        // MapRootDetailActivity.
        Class<? extends Activity> activity = gis;

        if (model != null) {
            String functionCode = model.getFunctionCode();
            if (!StringUtil.isStrEmpty(functionCode) && functionCode.equalsIgnoreCase(ModelAccessConstant.MODEL_MAP_STATIC)) {
                activity = vector;
            }
        }

        return activity;
    }

    public int getCurLoginPaltformId() {
        return curLoginPaltformId;
    }

    /**
     * Overwritten again by the next analystWorkshopModelInfo call.
     */
    public void setCurLoginPaltformId(int loginPaltformId) {
        this.curLoginPaltformId = loginPaltformId;
    }


    /**
     * 解析连锁 ，停车场子模块
     */
    private void analystSubSystem(Model model) {
        if (model == null) {
            return;
        }

        String functionCode = model.getFunctionCode();
        // A chain or park model without function codes produces no tiles.
        if (StringUtil.isStrEmpty(functionCode)) {
            return;
        }

        int subCode = model.getSubSystemCode();
        // Entries are not trimmed: for chain, "1, 2" splits into "1" and " 2", and only "1"
        // matches a function code.
        String[] array = functionCode.split(",");
        // A code made only of commas, such as ",", splits into an empty array and adds nothing.
        if (array.length > 0) {
            switch (subCode) {
                case ModelAccessConstant.MODEL_CHAIN:
                    // 2.5及以上不进行解析
                    if (Constants.getPlatformVersion() < 2.5) {
                        analystChainSystem(array);
                    }

                    break;
                case ModelAccessConstant.MODEL_PARK:
                    analystParkSystem(array);
                    break;
            }
        }
    }

    /**
     * 解析连锁子模块
     */
    private void analystChainSystem(String[] array) {
        if (array == null) {
            return;
        }

        // Tiles are added in function-code order, so "2,1" puts the flow chart before the store;
        // unrecognised entries are skipped.
        for (int i = 0; i < array.length; i++) {
            ModelAccessConstant.ChainModel chainModel = null;
            if (array[i].equals(ModelAccessConstant.MODEL_CHAIN_FLOW)) {
                chainModel = ModelAccessConstant.ChainModel.MODEL_CHAIN_FLOW;
            } else if (array[i].equals(ModelAccessConstant.MODEL_CHAIN_STORE)) {
                chainModel = ModelAccessConstant.ChainModel.MODEL_CHAIN_STORE;
            } else if (array[i].equals(ModelAccessConstant.MODEL_CHAIN_OFFLINE)) {
                chainModel = ModelAccessConstant.ChainModel.MODEL_CHAIN_OFFLINE;
            } else {
                continue;
            }

            if (chainModel == null) {
                return;
            }

            WorkshopModelInfo info = new WorkshopModelInfo();
            info.setAccessable(true);
            // All chain tiles share the id MODEL_CHAIN, so the id alone cannot tell the store,
            // flow and offline tiles apart.
            info.setId(ModelAccessConstant.MODEL_CHAIN);
            info.setImgResId(chainModel.drawableId);
            info.setName(chainModel.nameId);
            info.setTargetActivity(chainModel.activity);

            workshopModelList.add(info);
        }
    }

    /**
     * 解析停车场子模块
     */
    private void analystParkSystem(String[] array) {
        if (array == null) {
            return;
        }

        // Each entry, whether it is "1" or anything else, adds one car-search tile, so "1,1"
        // yields two identical tiles.
        for (int i = 0; i < array.length; i++) {
            ModelAccessConstant.ParkModel parkModel;
            if (array[i].equals(ModelAccessConstant.MODEL_CAR_SEARCH)) {
                parkModel = ModelAccessConstant.ParkModel.MODEL_PARK_SEARCH;
            } else {
                parkModel = ModelAccessConstant.ParkModel.MODEL_PARK_SEARCH;
            }
            WorkshopModelInfo info = new WorkshopModelInfo();
            info.setAccessable(true);
            info.setId(ModelAccessConstant.MODEL_PARK);
            info.setImgResId(parkModel.drawableId);
            info.setName(parkModel.nameId);
            info.setTargetActivity(parkModel.activity);

            workshopModelList.add(info);
        }
    }

    /**
     * Returns the live list; the next analystWorkshopModelInfo call clears it in place.
     */
    public ArrayList<WorkshopModelInfo> getWorkshopModelList() {
        return workshopModelList;
    }

    /**
     * Live list as well; the next parse clears and refills it.
     */
    public List<Model> getMessageModelList() {
        return messageModelList;
    }

    /**
     * After a replacement, the next parse clears and fills the supplied list; null is tolerated
     * because initData recreates the list.
     */
    public void setWorkshopModelList(ArrayList<WorkshopModelInfo> workshopModelList) {
        this.workshopModelList = workshopModelList;
    }

    /**
     * Holder idiom: modelCtrl is built when this class is first touched, which getIns does on its
     * first call.
     */
    private static class ModelAccessControlFactory {
        private static final ModelAccessController modelCtrl = new ModelAccessController();
    }

    /**
     * 返回的状态数据的解析
     */
    private void generatePlatformIdList(String modelStr) {
        // A null or empty string skips parsing, leaving modelList as initData emptied it.
        if (!TextUtils.isEmpty(modelStr)) {
            try {
                // Expects an object whose "model" entry holds a JSON array of Model objects as a
                // string; a failure at any step is caught and logged.
                JSONObject jsonObject = new JSONObject(modelStr);
                String newModeStr = JSONUtil.getValue(jsonObject, "model", "");
                // A type token is needed because generic types are erased at runtime, and it makes
                // Gson build a LinkedList, so modelList's concrete class differs between a
                // successful parse and the fallback.
                Type listType = new TypeToken<LinkedList<Model>>() {
                }.getType();
                Gson gson = new Gson();
                // Cleared before replacement, so a failure inside fromJson still leaves the list
                // empty rather than holding stale models.
                modelList.clear();
                modelList = gson.fromJson(newModeStr, listType);
                // 无model字段时解析结果为null
                if (modelList == null) {
                    modelList = new ArrayList<>();
                }

            } catch (Exception e) {
                Logger.e(TAG, "generatePlatformIdList is err " + e.getMessage());
            }
        }
    }
}
