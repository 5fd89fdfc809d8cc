var bridge = 1;
