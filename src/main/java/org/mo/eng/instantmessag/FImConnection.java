package org.mo.eng.instantmessag;

/**
 * <T>即时通讯连接基类。</T>
 */
public abstract class FImConnection
      implements
         IImConnection
{
}
