/*
 * Keeps one module per key in a map and drives the modules through startup. initialize registers
 * the modules whose features SocialBank enables, runs every module's upgrade hook if the stored
 * SDK version differs from 3.1.0, saves 3.1.0, then calls each module's onAppStart. Afterwards
 * handleModuleEvent broadcasts events to all registered modules and getModuleManager looks one up
 * by key. Adding and removing go through the synchronized handleModuleManagerSubscribe, while
 * lookups, broadcasts and startup read the map without taking that lock.
 */
package com.solvetec.froadsqbk.base.libs.managers;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.configurations.CommonConstants;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.CodeOnPayManager;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager;
import com.solvetec.froadsqbk.base.libs.modules.wxshare.ShareModuleManager;
import com.solvetec.froadsqbk.base.libs.modules.xgpush.XgPushModuleManager;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

/***
 * 模块管理者
 */
public class ModulesManager {

    private static ModulesManager mInstance = null;

    private Map<String, Module> modulesMap;
    private SocialBank mSocialBank;

    public ModulesManager() {
        modulesMap = new HashMap<String, Module>();
        // SQApplication.getApp() must already return the application with its SocialBank when
        // getInstance is first called; registerModules reads its feature flags from this
        // reference.
        mSocialBank = SQApplication.getApp().getSocialBank();
    }

    public static synchronized ModulesManager getInstance() {
        if (null == mInstance) {
            mInstance = new ModulesManager();
        }
        return mInstance;
    }

    /**
     * 添加或删除模块管理者
     * 
     * @param isSubscribe
     * @param module
     */
    public synchronized void handleModuleManagerSubscribe(boolean isSubscribe, Module module) {
        // A null module is ignored; the key comes from the module itself, so subscribing and
        // unsubscribing the same module reach the same map entry.
        if (null != module) {
            String key = module.getModuleKey();
            if (isSubscribe) {
                // 添加订阅者
                subscribe(key, module);
            } else {
                // 删除订阅者
                unSubscribe(key, module);
            }
        }
    }

    /**
     * 获取对应的模块管理者
     * 
     * @param key
     * @return
     */
    public Module getModuleManager(String key) {
        // Returns null for an unknown key, including any module whose feature flag was off at
        // registration.
        return modulesMap.get(key);
    }

    /**
     * 处理Module事件
     * 
     * @param event
     */
    public void handleModuleEvent(ModuleEvent event) {
        // HashMap iteration order is unspecified, so modules receive the event in no guaranteed
        // order.
        for (Map.Entry<String, Module> entry : modulesMap.entrySet()) {
            entry.getValue().onModuleEvent(event);
        }
    }

    /**
     * APP 初始化
     */
    public void initialize() {
        // Modules must be in the map before the upgrade and start loops, which iterate it, and
        // every onModuleUpgrade call finishes before any onAppStart.
        registerModules();
        // 判断是否需要升级
        handleUpgrade();
        // 启动所有模块
        startModules();
    }

    /**
     * 添加模块管理者
     */
    private void subscribe(String key, Module module) {
        // The first module for a key wins; a later one with the same key is dropped without
        // notice.
        if (!modulesMap.containsKey(key)) {
            modulesMap.put(key, module);
        }
    }

    /**
     * 删除模块管理者
     */
    private void unSubscribe(String key, Module module) {
        // Removal is by key alone, so whatever module is stored under that key is removed, even
        // one other than the instance passed.
        if (modulesMap.containsKey(key)) {
            modulesMap.remove(key);
        }
    }

    /**
     * 注册所有模块（启动初始化）
     */
    private void registerModules() {
        // 推送
        if (mSocialBank.isSupportPush()) {
            handleModuleManagerSubscribe(true, new XgPushModuleManager());
        }
        // 分享
        if (mSocialBank.isCanShare()) {
            handleModuleManagerSubscribe(true, new ShareModuleManager());
        }
        // 手势
        if (mSocialBank.isSupportGestureLock()) {
            handleModuleManagerSubscribe(true, new GestureLockManager());
        }
        // 付款码
        if (mSocialBank.isSupportPayCode()) {
            handleModuleManagerSubscribe(true, new CodeOnPayManager());
        }
    }

    /**
     * 启动所有模块
     */
    private void startModules() {
        for (Map.Entry<String, Module> entry : modulesMap.entrySet()) {
            entry.getValue().onAppStart();
        }
    }

    /**
     * 升级处理
     */
    private void handleUpgrade() {
        // 升级
        String oldVersion = PreferenceManager.getSocialBankSDKVersion();
        // The stored version is dereferenced directly, so PreferenceManager must return a non-null
        // string. Upgrade hooks run when it differs from the current version.
        if (!oldVersion.equalsIgnoreCase(CommonConstants.SDK_VERSION_3_1_0)) {
            // Example: a stored "3.0.2" gives each module onModuleUpgrade("3.0.2", "3.1.0"), while
            // a stored "3.1.0" in any letter case skips the loop. The version is saved either way,
            // so the hooks run once per version change.
            for (Map.Entry<String, Module> entry : modulesMap.entrySet()) {
                entry.getValue().onModuleUpgrade(oldVersion, CommonConstants.SDK_VERSION_3_1_0);
            }
        }
        // 保存当前SDK版本
        PreferenceManager.saveSocialBankSDKVersion(CommonConstants.SDK_VERSION_3_1_0);
    }
}
