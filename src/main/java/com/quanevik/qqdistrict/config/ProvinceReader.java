/*
 * Builds the country, province, city and district tree from a bundled XML asset and derives an
 * alphabetical city index from it. initConfig drives the load: read parses the asset,
 * getProvinces, getCitys and getDistricts walk nested dict elements, and getCitySort groups cities
 * by pinyin initials. Both results are saved through Dto, which getHotCity later reads back.
 * Because of that, initConfig must run before getHotCity, or Dto.getCountry has nothing to return.
 */
package com.quanevik.qqdistrict.config;

import android.content.Context;
import android.util.Log;

import com.quanevik.qqdistrict.R;
import com.quanevik.qqdistrict.dto.Dto;
import com.quanevik.qqdistrict.entity.City;
import com.quanevik.qqdistrict.entity.CityLetterSort;
import com.quanevik.qqdistrict.entity.Country;
import com.quanevik.qqdistrict.entity.District;
import com.quanevik.qqdistrict.entity.Letters;
import com.quanevik.qqdistrict.entity.Province;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 省份XML读取类
 * 
 */
public class ProvinceReader {

	/**
	 * 对xml的配置处理初始化
	 * @param context
	 */
	public static void initConfig(Context context){
		
			SAXReader reader = new SAXReader();  
			// The root holds one array of dicts, one per province, and each dict nests an array of
			// city dicts, which in turn nest district dicts.
			Element root = read(reader, "citydata.xml", context);
			
			Element eArray = root.element("array");
	        List<Element> eDicts = eArray.elements("dict");
	        List<Province> provinces = getProvinces(eDicts);
	        
			Country country = new Country();
			country.setProvinces(provinces);
			//形成省市排序
			CityLetterSort citySort = getCitySort(context, country);
	        
			//中国城市信息保存
			Dto.setCountry(context, country);
			//省市排序保存
			Dto.setCitySort(context, citySort);
	}
	
	/**
	 * 初始化热门城市信息
	 * @param context
	 * @return
	 */
	public static List<City> getHotCity(Context context){
		
		// Reads the country that initConfig stored through Dto, from memory or from preferences.
		Country country = Dto.getCountry(context);
		List<City> citys = getAllCity(context,country);
		List<City> hot_citys = new ArrayList<City>();
		String[] hot_name = context.getResources().getStringArray(R.array.hot_city);
		// The result follows the XML's city order, not the order of the hot_city resource; a city
		// is added at most once because of the break.
		for(int i=0;i<citys.size();i++){
			City city = citys.get(i);
			for(int j=0;j<hot_name.length;j++){
				// A trailing "市" is removed before comparing, so a city named "X市" matches a
				// resource entry "X".
				if(city.getName().replace("市","").equals(hot_name[j])){
					hot_citys.add(city);
					break;
				}
			}
		}
		return hot_citys;
	}
	
	/**
	 * 取省份信息
	 * @param eDicts
	 * @return
	 */
	private static List<Province> getProvinces(List<Element> eDicts){
		
		List<Province> provinces = new ArrayList<Province>();
		for(int i=0;i<eDicts.size();i++){
			Element eDict = eDicts.get(i);
			// In a province dict the first string element is the id and the second is the name.
			List<Element> elmentsName = eDict.elements("string");
			String id = elmentsName.get(0).getText();
			String name = elmentsName.get(1).getText();
			
			Province province = new Province();
			province.setId(id);
			province.setName(name);
			
			Element eArray = eDict.element("array");
			List<Element> eDictsAll = eArray.elements("dict");
			
			province.setCitys(getCitys(eDictsAll));
			provinces.add(province);
		}
		return provinces;
	}
	
	/**
	 * 取城市信息
	 * @param eDicts
	 * @return
	 */
	private static List<City> getCitys(List<Element> eDicts){
		
		List<City> citys = new ArrayList<City>();
		for(int i=0;i<eDicts.size();i++){
			Element eDict = eDicts.get(i);
			List<Element> elmentsName = eDict.elements("string");
			
			// City dicts reverse the province order: the name comes first and the id second.
			// Swapping these indexes would mix up ids and names.
			String id = elmentsName.get(1).getText();
			String name = elmentsName.get(0).getText();
			
			City city = new City();
			city.setId(id);
			city.setName(name);
			
			Element eArray = eDict.element("array");
			List<Element> eDictsAll = eArray.elements("dict");
			
			city.setDistricts(getDistricts(eDictsAll));
			citys.add(city);
		}
		return citys;
	}
	
	/**
	 * 取区县信息
	 * @param eDicts
	 * @return
	 */
	private static List<District> getDistricts(List<Element> eDicts){
		
		List<District> districts = new ArrayList<District>();
		for(int i=0;i<eDicts.size();i++){
			Element eDict = eDicts.get(i);
			List<Element> elmentsName = eDict.elements("string");
			
			// District dicts use the same name-then-id order as city dicts.
			String id = elmentsName.get(1).getText();
			String name = elmentsName.get(0).getText();
			
			District district = new District();
			district.setId(id);
			district.setName(name);
			
			districts.add(district);
		}
		return districts;
	}
	
	
	/**
	 * 读取xml解析器
	 * @param reader
	 * @param path
	 * @param context
	 * @return
	 */
	public static Element read(SAXReader reader,String path,Context context){
		
		Document doc=null;  
        // Try-with-resources closes the asset stream whether or not parsing succeeds.
        try (InputStream is = context.getAssets().open(path)) {
            doc = reader.read(is);  
        } catch (Exception ex) {  
        	Log.e("xml读取出错", ex.toString());
            ex.printStackTrace();  
        }   
        return doc.getRootElement(); 
	}
	
	/**
	 * 城市按字母排序
	 * @param context
	 * @param country
	 * @return
	 */
	private static CityLetterSort getCitySort(Context context,Country country){
		
		List<City> citys = getAllCity(context,country);
		
		List<Letters> letters = new ArrayList<Letters>();
		
		String[] alphabet = context.getResources().getStringArray(R.array.alphabet);
		
		// Letters are kept in the order of the alphabet resource, so the index follows that array
		// and not the XML.
		for(int i=0;i<alphabet.length;i++){
			Letters letter = new Letters();
			letter.setName(alphabet[i]);
			List<City> new_citys = new ArrayList<City>();
			
			for (int j = 0; j < citys.size(); j++) {
				
				 // A city is filed under each distinct initial of its first character's readings.
				 // For example, readings "zhong2" and "chong2" give initials "z" and "c", so that
				 // city appears under both Z and C.
				 String[] initials=getInitials(citys.get(j).getName());
				 for(int k=0;k<initials.length;k++){
					 // The comparison ignores case, so lowercase pinyin initials match the
					 // alphabet entries whether those are upper or lower case.
					 if(alphabet[i].equalsIgnoreCase(initials[k])){
						 new_citys.add(citys.get(j));
						 break;
					 }
				 }
			}
			// Letters that match no city are left out, so the index has no empty groups.
			if(new_citys.size() > 0){
				letter.setCity(new_citys);
				letters.add(letter);
			}
		
		}
		CityLetterSort citySort = new CityLetterSort();
		citySort.setLetters(letters);
		
		return citySort;
	}
	
	/**
	 * Flattens every province's cities into one list, in province order and then city order. It
	 * does not include districts.
	 */
	private static List<City> getAllCity(Context context,Country country){
		List<City> citys = new ArrayList<City>();
		
		for(int i=0;i<country.getProvinces().size();i++){
			Province province = country.getProvinces().get(i);
			for(int j=0;j<province.getCitys().size();j++){
				
				citys.add(province.getCitys().get(j));
			}
		}
		return citys;
	}
	
	/**
	 * 返回一个字符串数组，
	 * 如果这个汉字有几个发音，就返回几个
	 * @param str
	 * @return
	 */
	 private static String[] getInitials(String str)
	 {
		//取第一个字的全部拼音，再取各拼音的首字母
		 String[] s=PinyinHelper.toHanyuPinyinStringArray(str.charAt(0));
		 String[] value=new String[s.length];
		 for (int i = 0; i < value.length; i++) {
			 value[i]=String.valueOf(s[i].charAt(0));
		 }
		 return value;
	 }
}
