package org.mo.com.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * <T>以字符串为键的字典。</T>
 * 
 * @param <T> 值类型
 */
public class FDictionary<T>
{
   // 内容集合
   protected Map<String, T> _items = new HashMap<String, T>();

   /**
    * <T>构造字典。</T>
    * 
    * @param clazz 值类型
    */
   public FDictionary(Class<T> clazz)
   {
   }

   /**
    * <T>查找键对应的值。</T>
    * 
    * @param name 键
    * @return 值，不存在时为null
    */
   public T find(String name)
   {
      return _items.get(name);
   }

   /**
    * <T>设置键对应的值。</T>
    * 
    * @param name 键
    * @param value 值
    */
   public void set(String name, T value)
   {
      _items.put(name, value);
   }
}
