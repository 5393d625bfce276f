/*
 * Stand-in Live2D 2 runtime (see Live2D.java): the state of one model, its parameter values and
 * its base data, each with its context, in the order they update.
 */
package jp.telvifen;

import java.util.ArrayList;
import java.util.HashMap;

import jp.telvifen.base.IBaseData;
import jp.telvifen.context.IBaseContext;
import jp.telvifen.id.BaseDataID;

public class ModelContext {
    private final HashMap<String, Float> params = new HashMap<>();
    private final ArrayList<IBaseData> baseDataList = new ArrayList<>();
    private final ArrayList<IBaseContext> baseContextList = new ArrayList<>();

    public float getParamFloat(String paramId) {
        Float value = params.get(paramId);
        return value == null ? 0 : value;
    }

    public void setParamFloat(String paramId, float value) {
        params.put(paramId, value);
    }

    /** Adds the data with a context it makes for itself. */
    public void addBaseData(IBaseData data) {
        baseDataList.add(data);
        baseContextList.add(data.createContext(this));
    }

    public int getBaseDataCount() {
        return baseDataList.size();
    }

    /** The index of the data with this id, or -1 when there is none. */
    public int getBaseDataIndex(BaseDataID id) {
        for (int i = 0; i < baseDataList.size(); i++) {
            if (baseDataList.get(i).getBaseDataID().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public IBaseData getBaseData(int index) {
        return baseDataList.get(index);
    }

    public IBaseContext getBaseContext(int index) {
        return baseContextList.get(index);
    }
}
