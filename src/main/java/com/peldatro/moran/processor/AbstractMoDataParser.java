package com.peldatro.moran.processor;

/**
 * 解析器抽象类
 *
 */
public abstract class AbstractMoDataParser<T> 
{
	/**
	 * 解析
	 * @param content
	 * @return 返回解析结果
	 */
	public abstract T parse(String content);
}
