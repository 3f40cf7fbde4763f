package com.solvetec.froadsqbk.base.libs.managers;

/***
 * 模块
 */
public interface Module {

    /**
     * 得到模块的键值
     * 
     * @return
     */
    public String getModuleKey();

    /**
     * 模块的升级处理
     * 
     * @param oldVersion
     * @param lastVersion
     */
    public void onModuleUpgrade(String oldVersion, String lastVersion);

    /**
     * 处理Module事件
     * 
     * @param event
     */
    public void onModuleEvent(ModuleEvent event);

    /**
     * 需要做在app初始化的时候做的事放这里
     */
    public void onAppStart();
}
