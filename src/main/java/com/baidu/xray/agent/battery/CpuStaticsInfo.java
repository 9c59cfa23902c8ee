/*
 * Holds per-CPU frequency statistics (a list of frequencies, a base power for each, and time
 * ratios) filled through setters and turned into a JSON object by getJson. buildJson writes the
 * cpu index and three arrays of single-key objects, each element at the same position as in its
 * list. getJson caches the result in json, so the lists must be filled before its first successful
 * call; setter calls after that do not change the cached object.
 */
package com.baidu.xray.agent.battery;

import java.util.ArrayList;

import com.baidu.xray.agent.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CpuStaticsInfo {

    /**
     * Frequencies in list order. buildJson also uses this list's size as the count of base powers
     * to read, so cpuFreqBasePowers needs at least as many entries.
     */
    public ArrayList<Integer> cpuFreqs;

    public ArrayList<Double> cpuTimeRatios;

    public  ArrayList<Double> cpuFreqBasePowers;

    public int cpuIndex = 0;

    public JSONObject json;

    public CpuStaticsInfo() {
    }

    public CpuStaticsInfo(final int cpuIndex){
        this.cpuIndex = cpuIndex;
    }


    /**
     * Wraps each value in its own object. For example, frequencies [1200, 1800] give cpu_freps
     * [{"cpu_frep":1200},{"cpu_frep":1800}]. The objTmp slots are reused by the loops and cleared
     * after each use.
     */
    private JSONObject buildJson() throws JSONException {
        JSONObject objRoot = new JSONObject();
        objRoot.put("cpu_index", cpuIndex);

        JSONArray cpuFrepsArray = new JSONArray();
        JSONObject[] objTmp = new JSONObject[cpuFreqs.size()];
        for (int i = 0; i < cpuFreqs.size(); i++) {
            objTmp[i] = new JSONObject();
            objTmp[i].put("cpu_frep", cpuFreqs.get(i));
            cpuFrepsArray.put(i, objTmp[i]);
            objTmp[i] = null;
        }
        objRoot.put("cpu_freps", cpuFrepsArray);


        JSONArray cpuFrepBasePowersArray = new JSONArray();
        for (int i = 0; i < cpuFreqs.size(); i++) {
            objTmp[i] = new JSONObject();
            objTmp[i].put("cpu_frep_base_power", cpuFreqBasePowers.get(i));
            cpuFrepBasePowersArray.put(i, objTmp[i]);
            objTmp[i] = null;
        }
        objRoot.put("cpu_frep_base_powers", cpuFrepBasePowersArray);


        JSONArray cpuTimeRatiosArray = new JSONArray();
        for (int i = 0; i < cpuTimeRatios.size(); i++) {
            objTmp[i] = new JSONObject();
            objTmp[i].put("cpu_time_ratio", cpuTimeRatios.get(i));
            cpuTimeRatiosArray.put(i, objTmp[i]);
            objTmp[i] = null;
        }
        objRoot.put("cpu_time_ratios", cpuTimeRatiosArray);
        return objRoot;


    }

    /**
     * Never returns null. A missing list yields a new empty list that is not stored, so adding to
     * it leaves this object unchanged.
     */
    public ArrayList<Double> getCpuFreqBasePowers() {
        return cpuFreqBasePowers == null ? new ArrayList<Double>() : cpuFreqBasePowers;
    }

    public ArrayList<Double> getCpuTimeRatios() {
        return cpuTimeRatios == null? new ArrayList<Double>(): cpuTimeRatios;
    }

    public JSONObject getJson() {
        // Built lazily and cached. If building throws JSONException, the error is logged, json
        // stays null, null is returned, and the next call tries again.
        if (json == null) {
            try {
                json = buildJson();
            } catch (JSONException e) {
                Logger.e("CpuStaticsInfo", "cpu info to json failed");
            }
        }
        return json;
    }

    public void setCpuFreqs(final ArrayList<Integer> cpuFreqs) {
        this.cpuFreqs = cpuFreqs;
    }

    public void setCpuFreqBasePowers(final ArrayList<Double> cpuFreqBasePowers) {
        this.cpuFreqBasePowers = cpuFreqBasePowers;
    }

    public void setCpuTimeRatios(final ArrayList<Double> cpuTimeRatios) {
        this.cpuTimeRatios = cpuTimeRatios;
    }

    public void setCpuIndex(final int cpuIndex) {
        this.cpuIndex = cpuIndex;
    }
}
