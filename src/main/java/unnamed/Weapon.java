/*
 * Holds the fixed stats of one weapon, chosen by the id passed to the constructor. Ids 0 to 17
 * each fill the stat fields from hard-coded values. Any other id prints an error and leaves every
 * field at zero. The ids fall into five tiers, and each tier shares its attack speed, magazine
 * size and durability; within a tier, variant counts up from 0.
 */
package unnamed;

/**
 * 武器类
 */
public final  class Weapon {
	/** 武器类型ID */
	 public byte typeId = 0;
	/** 武器攻击力 */
	 public int power = 0;
	 /** 武器成本 */
	 public int price = 0;
	/** 攻击范围 */	
	 public int range = 0;
	/** 攻击速度 */
	 public int attackSpeed = 0;
	/** 换弹时间 */		
	 public int reloadTime = 0;
	/** 弹匣容量*/	
	 public int ammoCapacity = 0;
	/** 烧伤伤害*/	
	 public int burnDamage = 0;
	/** 击晕几率*/	
	 public int stunChance = 0;
			//其他属性
	/** 武器等级（1-5）*/
	 public int tier = 0;
	/** 武器耐久 */
	 public int durability = 0;
	/**同类武器变体*/
	 public int variant = 0;
	 
	 /**
	  * For ids 0 to 17 this equals the argument and typeId. For an unknown id it stays 0, the same
	  * value weapon 0 has.
	  */
	 public int id = 0; //武器ID
	 /**
	  * The constructor never assigns this, so every new weapon starts at level 0.
	  */
	 public int level = 0;

	/**
	 * A switch on id picks one case and sets every stat field except level.
	 */
	public Weapon(int id) {
		switch (id) {
		// Tier 1 covers ids 0 to 5 with variants 0 to 5; each has attack speed 1, capacity 1 and
		// durability 10. Id 0 has zero power and zero price.
		case 0:			
			
			this.id = 0;
			typeId = 0;
			power = 0;
			price = 0;
			range = 3; 
			attackSpeed = 1;
			reloadTime = 3;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			durability = 10;
			variant = 0;
		
			break;

		case 1:
		
			this.id = 1;
			typeId = 1;
			power = 10;
			price = 10;
			range = 3; 
			attackSpeed = 1;
			reloadTime = 5;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			durability = 10;
			variant = 1;

			break;

		case 2:
			this.id = 2;
			typeId = 2;
			power = 0;
			price = 20;
			range = 3; 
			attackSpeed = 1;
			reloadTime = 5;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			 durability =10;
			variant = 2;
			break;

		case 3:
			this.id = 3;
			typeId = 3;
			power = 20;
			price = 0;
			range = 3; 
			attackSpeed = 1;
			reloadTime =  5;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			durability = 10;
			variant = 3;

			break;

		// Ids 4 and 5 reach range 5 with reload 3, while ids 1 to 3 have range 3 with reload 5.
		case 4:
			this.id = 4;
			typeId = 4;
			power = 10;
			price = 10;
			range = 5; 
			attackSpeed = 1;
			reloadTime =  3;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			durability = 10;
			variant = 4;
			break;

		

		case 5:
			this.id = 5;
			typeId = 5;
			power = 20;
			price = 0;
			range = 5; 
			attackSpeed = 1;
			reloadTime = 3;
			ammoCapacity = 1;
			burnDamage = 0;
			stunChance = 0;
			tier = 1;
			durability = 10;
			variant = 5;

			break;

		// Tier 2 covers ids 6 to 10, with speed and capacity 3 and durability 20; variant restarts
		// at 0.
		case 6:
			this.id = 6;
			typeId = 6;
			power = 40;
			price = 40;
			range = 8; 
			attackSpeed = 3;
			reloadTime =  10;
			ammoCapacity = 3;
			burnDamage = 0;
			stunChance = 0;
			tier = 2;
			durability = 20;
			variant = 0;	
			
			break;	
		case 7:
			this.id = 7;
			typeId = 7;
			power = 30;
			price = 50;
			range = 8;
			attackSpeed = 3;
			reloadTime =  10;
			ammoCapacity = 3;
			burnDamage = 0;
			stunChance = 0;
			tier = 2;
			durability = 20;
			variant = 1;	
			
			break;	
		case 8:
			this.id = 8;
			typeId = 8;
			power = 50;
			price = 30;
			range = 8; 
			attackSpeed = 3;
			reloadTime =  10;
			ammoCapacity = 3;
			burnDamage = 0;
			stunChance = 0;
			tier = 2;
			durability = 20;
			variant = 2;	

			break;	

		// Ids 9 and 10 trade up to range 10 and reload 8, against range 8 and reload 10 for ids 6
		// to 8.
		case 9:
			this.id = 9;
			typeId = 9;
			power = 40;
			price = 40;
			range = 10; 
			attackSpeed = 3;
			reloadTime =  8;
			ammoCapacity = 3;
			burnDamage = 0;
			stunChance = 0;
			tier = 2;
			durability = 20;
			variant = 3;	

			break;	

		case 10:
			this.id = 10;
			typeId = 10;
			power = 30;
			price = 50;
			range = 10;
			attackSpeed = 3;
			reloadTime =  8;
			ammoCapacity = 3;
			burnDamage = 0;
			stunChance = 0;
			tier = 2;
			durability = 20;
			variant = 4;	

			break;	
			
		// Tier 3 covers ids 11 to 14, with speed and capacity 5 and durability 30. Power and price
		// alternate between 50/80 and 80/50.
		case 11:
			this.id = 11;
			typeId = 11;
			power = 50;
			price = 80;
			range = 10; 
			attackSpeed = 5;
			reloadTime =  15;
			ammoCapacity = 5;
			burnDamage = 0;
			stunChance = 0;
			tier = 3;
			 durability = 30;
			variant = 0;
			break;
			
		case 12:
			this.id = 12;
			typeId = 12;
			power = 80;
			price = 50;
			range = 10;
			attackSpeed = 5;
			reloadTime =  15;
			ammoCapacity = 5;
			burnDamage = 0;
			stunChance = 0;
			tier = 3;
			 durability = 30;
			 variant = 1;
			break;
			
		// Ids 13 and 14 have range 15 and reload 10, against range 10 and reload 15 for ids 11 and
		// 12.
		case 13:
			this.id = 13;
			typeId = 13;
			power = 50;
			price = 80;
			range = 15; 
			attackSpeed = 5;
			reloadTime =  10;
			ammoCapacity = 5;
			burnDamage = 0;
			stunChance = 0;
			tier = 3;
			 durability = 30;
			variant = 2;	

			break;	

		case 14:
			this.id = 14;
			typeId = 14;
			power = 80;
			price = 50;
			range = 15; 
			attackSpeed = 5;
			reloadTime =  10;
			ammoCapacity = 5;
			burnDamage = 0;
			stunChance = 0;
			tier = 3;
			 durability = 30;
			variant = 3;	

			break;	
			
			
			
		// Tier 4 covers ids 15 and 16, the first with nonzero burn damage and stun chance, both 1.
		case 15:
			this.id = 15;
			typeId = 15;
			power = 100;
			price = 80;
			range = 15; 
			attackSpeed = 7;
			reloadTime =  20;
			ammoCapacity = 7;
			burnDamage = 1;
			stunChance = 1;
			tier = 4;
			 durability = 40;
			variant = 0;	

			break;	
			
				
		case 16:
			this.id = 16;
			typeId = 16;
			power = 80;
			price = 100;
			range = 20;      
			attackSpeed = 7;
			reloadTime =  15;
			ammoCapacity = 7;
			burnDamage = 1;
			stunChance = 1;
			tier = 4;
			durability = 40;
			variant = 1;	

			break;	
			
			
		// Id 17 is the only tier 5 weapon, with burn damage and stun chance of 3 and the highest
		// value in every other stat.
		case 17:
			this.id = 17;
			typeId = 17;
			power = 120;
			price = 120;
			range = 25;
			attackSpeed = 10;
			reloadTime =  25;
			ammoCapacity =10;
			burnDamage = 3;
			stunChance = 3;
			tier = 5;
			durability = 50;
			variant = 0;	

			break;	
			
		
		
			
		// Reached for any id outside 0 to 17. It prints an error and throws nothing, so the caller
		// receives an all-zero weapon.
		default:
			System.out.println("根本没有这把武器，ID错误！！！！");	
			break;
		}
		
	}


	
}
